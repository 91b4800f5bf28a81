/*
 * Stand-in for the CSJ SDK's splash ad, which can't be had: the listener of its show, click and
 * close.
 */
package com.bytedance.sdk.openadsdk;

public interface CSJSplashAd extends TTAd {

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad);
    }
}
