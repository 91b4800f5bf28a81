/*
 * Stand-in for the CSJ SDK's entry, which can't be had: its ad manager keeps what the app
 * registers.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
