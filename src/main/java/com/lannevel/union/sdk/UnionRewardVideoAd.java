package com.lannevel.union.sdk;

/** A reward video ad of any network; the host shows it and is told of the reward. */
public interface UnionRewardVideoAd extends UnionAd {

    void setAdInteractionListener(RewardAdInteractionListener listener);

    /**
     * Unlike the full-screen listener, onRewardVerify here also carries verifyType before amount
     * and name.
     */
    interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onAdVideoBarClick();

        /** verifyType is 2 in the two-step reward mode, else 1. */
        void onRewardVerify(boolean verified, int verifyType, int amount, String name);
    }

    /**
     * A reward load yields one ad, not a list.
     */
    interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }
}
