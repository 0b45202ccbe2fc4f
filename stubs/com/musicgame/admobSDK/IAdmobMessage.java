package com.musicgame.admobSDK;

/** Stand-in for the ad SDK (see AdmobMgr): receives its ad events. */
public interface IAdmobMessage {
    void onMessage(int type, Object message);
}
