package com.musicgame.admobSDK;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's manager, which no registry serves. No ad or consent service is rebuilt:
 * consent is gathered at once with no error, and after Init each show reports one event, naming
 * the format and the first unit of the list, to the listener.
 */
public class AdmobMgr {
    public interface OnConsentGatheredListener {
        void onConsentGathered(String consentError);
    }

    private static final int AD_SHOWN = 1;
    private static AdmobMgr instance;

    private final List<String> units = new ArrayList<>();
    private IAdmobMessage listener;
    private boolean consentGathered;

    public static synchronized AdmobMgr getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobMgr();
        }
        return instance;
    }

    public void gatherConsent(Activity activity, OnConsentGatheredListener onConsentGathered) {
        consentGathered = true;
        onConsentGathered.onConsentGathered(null);
    }

    public boolean canRequestAds() {
        return consentGathered;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    /** units: entries ending with ";", fields split by ","; the first field is the unit id. */
    public void Init(Context context, Activity activity, IAdmobMessage message, String units) {
        this.units.clear();
        for (String entry : units.split(";")) {
            this.units.add(entry.split(",")[0]);
        }
        listener = message;
    }

    public void showNativeAd() {
        show("native");
    }

    public void showInterAd() {
        show("interstitial");
    }

    public void showOpenAd() {
        show("open");
    }

    public void showRewardAd() {
        show("reward");
    }

    public void showBannerAd() {
        show("banner");
    }

    public void hideBannerAd() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private void show(String adType) {
        if (listener == null) {
            return;
        }
        AdMobSdkEvent event = new AdMobSdkEvent();
        event.adType = adType;
        event.adUnitId = units.get(0);
        event.adPlatform = "admob";
        listener.onMessage(AD_SHOWN, event);
    }
}
