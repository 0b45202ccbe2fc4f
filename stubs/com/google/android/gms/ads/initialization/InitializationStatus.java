package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for Google's ads SDK (see MobileAds): each adapter's status by its class name. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
