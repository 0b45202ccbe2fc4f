/*
 * Robolectric tests of MainActivity's bridge to the game: which activity Inst() returns, ad events
 * forwarded to UnityPlayer as JSON, the store-page fallback for rating, and the Bluetooth check.
 */
package com.symelin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void clearMessages() {
        // The message list is static, so without this a test could count messages sent by an
        // earlier test.
        UnityPlayer.messages.clear();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what another thread posts to the main looper, once it has posted. */
    static void runPostedTask() throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s), until something is queued; idle() then
        // runs it. If nothing is ever posted it returns after the wait with nothing run.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    @Test
    public void startRunsTheApplicationAndKeepsTheNewestActivity() {
        // The controller is kept so the first activity can be torn down at the end.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // MyApplication.onCreate is expected to have stored the application before any activity
        // starts.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance);
        assertSame(first.get(), MainActivity.Inst());
        MainActivity second = start();
        assertSame(second, MainActivity.Inst());
        first.pause().stop().destroy();
    }

    @Test
    public void adEventsReachTheGameAsJson() throws Exception {
        MainActivity activity = start();
        activity.InitAdmob();
        runPostedTask();
        activity.showNativeAd();
        activity.showInterAd();
        activity.showOpenAd();
        activity.showRewardAd();
        activity.showBannerAd();
        activity.hideBannerAd();
        activity.callUnity(null);

        assertEquals(5, UnityPlayer.messages.size());
        // Index 1 is the second show call, the interstitial.
        String[] message = UnityPlayer.messages.get(1);
        assertEquals("SdkCallback", message[0]);
        assertEquals("OnMsgCallback", message[1]);
        JSONObject event = new JSONObject(message[2]);
        assertEquals(1, event.getInt("type"));
        assertEquals("interstitial", event.getString("adType"));
        assertEquals("0.0", event.getString("revenue"));
        assertEquals("0", event.getString("revenueMicros"));
        assertEquals("ca-app-pub-0000000000000000/0000000001", event.getString("adUnitId"));
        assertEquals("admob", event.getString("adPlatform"));
    }

    @Test
    public void ratingOpensTheStorePageWhenTheReviewCannotRun() {
        MainActivity activity = start();
        activity.OpenStoreRateInApp();
        // Runs what the rating request queued on the main thread; the fallback is expected to open
        // the store page with this package's id.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                opened.getDataString());
    }

    @Test
    public void bluetoothIsOnlyTrueWithAnAdapterThatIsOn() {
        MainActivity activity = start();
        // Checks three cases in turn: no adapter, an adapter that is off, and one that is on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(activity.getBlueToothState());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(activity.getBlueToothState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(activity.getBlueToothState());
    }
}
