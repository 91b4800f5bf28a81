/*
 * Stand-in for the GDT SDK's manager of APKs downloaded from its ads, which can't be had: the
 * stand-in's ads download nothing, so a load answers with an error and nothing is installed.
 */
package com.qq.e.ads.dfa;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class GDTApkManager {

    private final IGDTApkListener listener;

    public GDTApkManager(Activity activity, IGDTApkListener listener) {
        this.listener = listener;
    }

    public void loadGDTApk() {
        listener.onError(new AdError(-1, "no downloaded apk"));
    }

    /**
     * This always throws, unlike GDT's manager, which installs the APK.
     */
    public void startInstall(GDTApk apk) {
        throw new IllegalStateException("no downloaded apk " + apk.getPackageName());
    }
}
