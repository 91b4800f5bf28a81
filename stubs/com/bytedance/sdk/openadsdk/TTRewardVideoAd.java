/*
 * Stand-in for the CSJ SDK's reward video ad, which can't be had: the listener of its show, click,
 * close, video end and reward.
 */
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd extends TTAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean verified, int amount, String name);
    }
}
