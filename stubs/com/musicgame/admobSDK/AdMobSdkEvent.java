package com.musicgame.admobSDK;

/** Stand-in for the ad SDK (see AdmobMgr): one ad event, with the fields that the game gets. */
public class AdMobSdkEvent {
    public String adType;
    public double revenue;
    public long revenueMicros;
    public String adNetwork;
    public String adUnitId;
    public String displayName;
    public String adNetworkPlacement;
    public String adError;
    public String adPlatform;
}
