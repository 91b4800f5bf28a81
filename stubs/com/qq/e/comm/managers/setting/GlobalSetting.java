/*
 * Stand-in for the GDT SDK's privacy settings, which can't be had: it keeps what the app set.
 */
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    public static boolean collectAppInstallStatus;
    public static Map<String, Boolean> privacyInfo;
    public static Map<String, Boolean> convOptimizeInfo;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        privacyInfo = info;
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo = info;
    }
}
