package com.google.android.gms.ads.initialization;

/** Stand-in for Google's ads SDK (see MobileAds): told when initialisation is done. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
