package com.google.android.gms.ads.initialization;

/** Stand-in for Google's ads SDK (see MobileAds): one mediation adapter's status. */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
