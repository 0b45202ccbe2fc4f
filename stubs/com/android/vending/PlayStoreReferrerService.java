package com.android.vending;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play Store's install-referrer service, which this machine does not have; the
 * Play Store itself is not rebuilt. On Robolectric, install() registers the Play Store package and
 * that service, and binding to it gives this binder, which answers the referrer it was given.
 */
public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private static final String PACKAGE = "com.android.vending";
    private static final String SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    private final String referrer;

    public PlayStoreReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        return details;
    }

    public static void install(Application app, String referrer) throws PackageManager.NameNotFoundException {
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.setLongVersionCode(80837300);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(store);
        ComponentName service = new ComponentName(PACKAGE, SERVICE);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new PlayStoreReferrerService(referrer));
    }
}
