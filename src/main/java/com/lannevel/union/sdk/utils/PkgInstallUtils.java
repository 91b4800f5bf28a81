package com.lannevel.union.sdk.utils;

import android.content.pm.PackageManager;

import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;

/** Whether an ad's app is installed, and which apps' downloads the ads finished. */
public final class PkgInstallUtils {

    public static boolean isAPKInstalled(String packageName) {
        try {
            // Flags 0 asks only whether the package exists. From Android 11, a package this app
            // cannot see also reads as not installed.
            AdUnionTool.getAdTool().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Remembers, under "pkg_download_" and the package, whether the app's download has finished. */
    public static void cacheDownloadInfo(String packageName, boolean downloaded) {
        // Only the last value written for the package is kept.
        SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext())
                .putBoolean("pkg_download_" + packageName, downloaded);
    }
}
