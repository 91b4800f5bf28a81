/*
 * Stand-in for the NOAH SDK's entry, which can't be had: it keeps the settings the app started it
 * with.
 */
package com.noah.api;

import android.app.Application;

public class NoahSdk {

    public static NoahSdkConfig config;
    public static GlobalConfig globalConfig;

    public static void init(Application app, NoahSdkConfig config, GlobalConfig globalConfig) {
        NoahSdk.config = config;
        NoahSdk.globalConfig = globalConfig;
    }
}
