/*
 * Stand-in for the GDT SDK's splash listener with zoom-out, which can't be had.
 */
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {

    boolean isSupportZoomOut();

    void onZoomOut();

    void onZoomOutPlayFinish();
}
