package com.lannevel.union.sdk;

/** A full-screen video (or full-screen interstitial, express or splash) ad of any network. */
public interface UnionFullScreenVideoAd extends UnionAd {

    void setAdInteractionListener(FullScreenAdInteractionListener listener);

    /**
     * This type also covers interstitial and splash formats, so their shows are reported through
     * these same callbacks.
     */
    interface FullScreenAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean verified, int amount, String name);

        void onAdVideoBarClick();
    }

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        /**
         * A full-screen load yields one ad, not a list.
         */
        void onLoad(UnionFullScreenVideoAd ad);
    }
}
