/*
 * Returns the package names of the installed apps the package manager lets this app see, as a new
 * list on each call. The flag 0 asks for no extra package details.
 */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/** The names of the installed packages the package manager lets the app see. */
public final class InstalledPackagesHelper {

    private static final InstalledPackagesHelper INSTANCE = new InstalledPackagesHelper();

    public static InstalledPackagesHelper getInstance() {
        return INSTANCE;
    }

    public List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
