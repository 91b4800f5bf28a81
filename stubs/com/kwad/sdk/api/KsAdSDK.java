/*
 * Stand-in for the Kuaishou SDK's entry, which can't be had: start succeeds once init was given an
 * app id, and the load manager is there after init.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {

    private static SdkConfig config;
    private static KsLoadManager loadManager;

    public static void init(Context context, SdkConfig config) {
        KsAdSDK.config = config;
        loadManager = new KsLoadManager();
    }

    public static void start() {
        if (TextUtils.isEmpty(config.appId)) {
            config.startCallback.onFail(-1, "no app id");
        } else {
            config.startCallback.onSuccess();
        }
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
