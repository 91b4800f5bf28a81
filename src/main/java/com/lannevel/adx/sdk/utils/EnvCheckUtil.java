package com.lannevel.adx.sdk.utils;

import android.content.Context;

/** Device-environment flags sent with every ad report. */
public final class EnvCheckUtil {

    public static boolean isUserUsbDebug;
    public static int serviceCounts;
    public static boolean isHook;
    public static boolean isEmulator;
    public static boolean isRunningInVirtualApk;
    public static boolean isWifiProxy;
    public static boolean isVPN;
    public static boolean isXposedExistAndDisableIt;
    public static boolean isRoot;

    /** True when the app's HTTP goes through a proxy, as a Wi-Fi proxy setting makes it. */
    public static boolean checkWifiProxy(Context context) {
        // An empty or missing host counts as no proxy.
        String host = System.getProperty("http.proxyHost");
        // The result is also kept in the static field isWifiProxy for later readers.
        isWifiProxy = host != null && !host.isEmpty();
        return isWifiProxy;
    }
}
