package com.symelin;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.PlayStoreReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the README runs it: Robolectric launches the app from the manifest (MyApplication,
 * then MainActivity), freshly installed, with the Play Store stand-in answering the referrer given
 * as -Dreferrer. Then it does the game scripts' part: it calls on MainActivity.Inst() what they call
 * and prints each result; the Unity stand-in prints each message that reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String referrer = System.getProperty("referrer", "utm_source=google-play&utm_medium=organic");
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), referrer);
        long now = System.currentTimeMillis();
        InstallSourceTest.setInstallTimes(now, now);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity game = MainActivity.Inst();
        System.out.println("referrer: " + referrer);
        System.out.println("getIsOrganic: " + game.getIsOrganic());
        System.out.println("getInstallReferrer: " + game.getInstallReferrer());
        System.out.println("checkIsFirstInstall: " + game.checkIsFirstInstall());

        game.InitAdmob();
        MainActivityTest.runPostedTask();
        game.showNativeAd();
        game.showInterAd();
        game.showOpenAd();
        game.showRewardAd();
        game.showBannerAd();
        game.hideBannerAd();

        System.out.println("getBlueToothState: " + game.getBlueToothState());
        game.OpenStoreRateInApp();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("OpenStoreRateInApp opened: " + opened.getDataString());
    }
}
