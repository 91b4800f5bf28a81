/*
 * Runs native checks from the "ency" library on a config string taken from the ADX manager and on
 * a package name, both stored in AdConfig, and keeps two static flags from the results. init
 * resets isPassed, stores the result of h, and only when h passes and isInitialized is still false
 * does it report the start and store g's result in isInitialized. startWithActivity does the same
 * one-time start through b but does not look at isPassed. checkIntent can return true only after
 * an init whose h check passed, so init must run first.
 */
package com.lannevel.union.sdk.bidcheck;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.report.AdEventReporter;

public class AdGuard {
    /**
     * Once g or b returns true this stays true, because both start paths require it to be false,
     * so no later call starts again.
     */
    private static boolean isInitialized;
    /**
     * Holds the result of the latest h check; each init sets it to false first, so empty config
     * leaves it false.
     */
    private static boolean isPassed;

    static {
        // Runs when the class is first used, before any native method can be called; if the
        // library cannot load, class initialization fails.
        System.loadLibrary("ency");
    }

    private static native boolean f(Intent intent, String str, String str2);

    private static native boolean h(String str, String str2);

    private static native boolean g(String str, String str2);

    private static native boolean b(Activity activity, String str, String str2);

    public static void init(String packageName) {
        isPassed = false;
        AdConfig.list = AdTool.getAdTool().getAdxManager().getBp();
        AdConfig.mCpk = packageName;
        if (!TextUtils.isEmpty(AdConfig.list) && !TextUtils.isEmpty(AdConfig.mCpk)) {
            isPassed = h(AdConfig.list, AdConfig.mCpk);
            // For example, a first init where h returns true and g returns false reports a start;
            // the next init with h true will report and call g again.
            if (!isInitialized && isPassed) {
                AdEventReporter.reportPbStart(packageName);
                isInitialized = g(AdConfig.list, AdConfig.mCpk);
            }
        }
    }

    public static void startWithActivity(Activity activity, String packageName) {
        AdConfig.list = AdTool.getAdTool().getAdxManager().getBp();
        AdConfig.mCpk = packageName;
        // Unlike init, this path starts even when isPassed is false.
        if (!TextUtils.isEmpty(AdConfig.list) && !TextUtils.isEmpty(AdConfig.mCpk) && !isInitialized) {
            AdEventReporter.reportPbStart(packageName);
            isInitialized = b(activity, AdConfig.list, AdConfig.mCpk);
        }
    }

    public static boolean checkIntent(Intent intent, String str, String str2) {
        // Empty config returns false before f is reached; otherwise f runs first and isPassed is
        // only checked after f accepts the intent.
        if (TextUtils.isEmpty(AdConfig.list) || TextUtils.isEmpty(AdConfig.mCpk) || !f(intent, str, str2) || !isPassed) {
            return false;
        }
        return true;
    }
}
