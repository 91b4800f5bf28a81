/*
 * Stand-in for the CSJ SDK's ad manager, which can't be had: it keeps what the app registers (its
 * download listeners, TTDownloadListener), hands out the ad loader, and keeps the downloaded APK
 * files the app asks it to install (it installs nothing).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {

    public final List<Object> registered = new ArrayList<>();
    public final List<String> installs = new ArrayList<>();

    public void register(Object object) {
        registered.add(object);
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void installApk(String fileName) {
        installs.add(fileName);
    }
}
