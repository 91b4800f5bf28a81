/*
 * Stand-in for the GDT SDK's downloaded APK, which can't be had.
 */
package com.qq.e.ads.dfa;

public interface GDTApk {

    String getPackageName();

    String getAppName();

    String getLogoUrl();

    String getTitle();

    String getDesc();
}
