/*
 * Stand-in for the Baidu SDK's splash ad, which can't be had: a load answers with the unit's ad
 * from the inventory, or the SDK's no-ad error. Its data sits at mAdProd.Q, where the project reads
 * it.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class SplashAd extends BaiduAdBase {

    private final String adPlaceId;
    private final SplashAdListener listener;
    private Object mAdProd;

    public interface SplashAdListener {
        void onADLoaded();

        void onAdFailed(int errorCode, String message);

        void onAdPresent();

        void onAdClick();

        void onAdDismissed();
    }

    public SplashAd(Context context, String adPlaceId, SplashAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        if (load(adPlaceId)) {
            mAdProd = AdProd.of(ad);
            listener.onADLoaded();
        } else {
            listener.onAdFailed(NO_AD, noAd(adPlaceId));
        }
    }
}
