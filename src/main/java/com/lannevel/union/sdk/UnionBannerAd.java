/*
 * The load listener gets the loaded banners or an error code and message. The interaction listener
 * gets show, click and close.
 */
package com.lannevel.union.sdk;

import java.util.List;

/** A banner ad of any network. */
public interface UnionBannerAd extends UnionAd {

    void setInteractionListener(BannerAdListener listener);

    interface BannerAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    interface UnionBannerAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionBannerAd> ads);
    }
}
