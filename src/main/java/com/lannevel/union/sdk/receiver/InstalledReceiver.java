package com.lannevel.union.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.InstallDetectionHelper;

import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Told of each app installed (PACKAGE_ADDED): an app whose ad was clicked is attributed to the ad.
 * The clicked ads wait in pendingInstalls by package; InstallDetectionHelper checks them, on this
 * broadcast and when the host polls it for installs the broadcast misses.
 */
public class InstalledReceiver extends BroadcastReceiver {

    public static WeakHashMap<String, AdPayload> pendingInstalls = new WeakHashMap<>();
    /**
     * Grows for the life of the process; nothing here removes a package.
     */
    private static final Set<String> handledPackages = ConcurrentHashMap.newKeySet();

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update of an installed app also sends PACKAGE_ADDED, and such broadcasts are not
        // filtered out here.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            new InstallDetectionHelper(context).checkPendingInstalls();
        }
    }

    /** Remembers the clicked ad of an app, until the app is installed. */
    public static void trackPackage(String packageName, AdPayload adInfo) {
        // An empty name or null ad is ignored. A later click on the same package replaces the
        // earlier ad.
        if (!TextUtils.isEmpty(packageName) && adInfo != null) {
            pendingInstalls.put(packageName, adInfo);
        }
    }

    public static boolean isPackageHandled(String packageName) {
        return handledPackages.contains(packageName);
    }

    public static void markPackageHandled(String packageName) {
        handledPackages.add(packageName);
    }

    public static void handlePackageInstalled(String packageName) {
        AdEventReporter.reportInstalledCallback(packageName);
    }

    /** An install no network's cache knew of (tt, gdt, ks, ssp) is reported for the clicked ad itself. */
    public static void reportInstallResult(String packageName, boolean tt, boolean gdt, boolean ks, boolean ssp) {
        AdPayload adInfo = pendingInstalls.get(packageName);
        // Reported only when no network flag is set and a clicked ad is pending. The entry stays
        // in pendingInstalls afterwards.
        if (!tt && !gdt && !ks && !ssp && adInfo != null) {
            AdEventReporter.reportInstalled(adInfo);
        }
    }
}
