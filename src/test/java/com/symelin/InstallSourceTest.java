package com.symelin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.PlayStoreReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallSourceTest {
    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000; the L suffix makes the sums with
     * currentTimeMillis long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** Sets this app's install times, as the package manager reports them. */
    static void setInstallTimes(long firstInstallTime, long lastUpdateTime) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the package manager's own record for this app, so a later package lookup by the
        // activity sees the new times.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.firstInstallTime = firstInstallTime;
        self.lastUpdateTime = lastUpdateTime;
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup queued on the main looper, so results that arrive through a posted
        // callback are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theReferrerFromThePlayStoreClassifiesTheInstall() throws Exception {
        // Must come before start(), so the activity finds the service when it binds during setup.
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_source=abc&utm_campaign=spring");
        long now = System.currentTimeMillis();
        setInstallTimes(now, now);
        MainActivity activity = start();
        assertFalse(activity.getIsOrganic());
        assertEquals("spring", activity.getInstallReferrer());
        // With a referrer answered, the same fresh install times are expected to give false here,
        // while the next test expects true without the Play Store.
        assertFalse(activity.checkIsFirstInstall());
    }

    @Test
    public void withoutThePlayStoreAFreshInstallIsOrganic() {
        long now = System.currentTimeMillis();
        setInstallTimes(now, now);
        MainActivity activity = start();
        assertTrue(activity.getIsOrganic());
        assertEquals("", activity.getInstallReferrer());
        assertTrue(activity.checkIsFirstInstall());
    }

    @Test
    public void onlyAFreshInstallNeverUpdatedCountsAsFirst() {
        // Starts first and then calls CheckInstallTime again after each change, so three install
        // histories are checked on one activity: installed an hour ago and never updated, updated
        // since install, and installed 13 hours ago.
        MainActivity activity = start();
        long now = System.currentTimeMillis();
        setInstallTimes(now - HOUR, now - HOUR);
        activity.CheckInstallTime();
        assertTrue(activity.checkIsFirstInstall());
        setInstallTimes(now - HOUR, now);
        activity.CheckInstallTime();
        assertFalse(activity.checkIsFirstInstall());
        setInstallTimes(now - 13 * HOUR, now - 13 * HOUR);
        activity.CheckInstallTime();
        assertFalse(activity.checkIsFirstInstall());
    }

    /**
     * The referrer is the assertion message, so a failure names its case; the label is read right
     * after the call, so it is the one that call left.
     */
    private static void assertReferrer(MainActivity activity, String referrer, boolean adSourced, String label) {
        assertEquals(referrer, adSourced, activity.isNonOrganicReferrer(referrer));
        assertEquals(referrer, label, activity.getInstallReferrer());
    }

    @Test
    public void referrerRules() {
        MainActivity activity = start();
        // A gclid or adjust_reftag key makes the install ad-sourced even with utm_medium=organic.
        assertReferrer(activity, "gclid=abc&utm_medium=organic", true, "gclid");
        assertReferrer(activity, "adjust_reftag=abc", true, "adjust");
        // With utm_medium=organic the install is organic, and the label is utm_source if present,
        // else "organic".
        assertReferrer(activity, "utm_source=google-play&utm_medium=organic", false, "google-play");
        assertReferrer(activity, "utm_medium=organic", false, "organic");
        assertReferrer(activity, "utm_source=x&utm_medium=organic&utm_campaign=y", false, "x");
        assertReferrer(activity, "utm_source=facebook_ads", true, "facebook_ads");
        assertReferrer(activity, "utm_source=(not%20set)", true, "(not%20set)");
        // The same source counts as ad-sourced only with a campaign, which then becomes the label.
        assertReferrer(activity, "utm_source=abc&utm_campaign=spring", true, "spring");
        assertReferrer(activity, "utm_source=abc", false, "");
        assertReferrer(activity, "", false, "");
    }
}
