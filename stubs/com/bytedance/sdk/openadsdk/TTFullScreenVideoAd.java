/*
 * Stand-in for the CSJ SDK's full-screen video ad (also its interstitial), which can't be had: the
 * listener of its show, click, close and video end.
 */
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd extends TTAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();
    }
}
