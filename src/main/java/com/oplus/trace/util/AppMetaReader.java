package com.oplus.trace.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Reads the app's own package data, for the fields a caller's AppInfo leaves empty. */
public class AppMetaReader {

    public static String readPackageName(Context context) {
        return context.getPackageName();
    }

    /** The manifest's versionName; "" if the package can't be found. */
    public static String readVersionName(Context context) {
        try {
            // Flags 0 are enough, since versionName is part of the base PackageInfo.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The application's label. */
    public static String readAppName(Context context) {
        // The label is loaded through the package manager, so a resource label comes back as text.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
