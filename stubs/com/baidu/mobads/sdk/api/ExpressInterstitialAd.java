/*
 * Stand-in for the Baidu SDK's express interstitial ad, which can't be had: a load answers with the
 * unit's ad from the inventory, or the SDK's no-ad error. Its data sits at
 * mNativeInterstitialAdProd (D one class up), where the project reads it.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class ExpressInterstitialAd extends BaiduAdBase {

    private final String adPlaceId;
    private ExpressInterstitialListener listener;
    private Object mNativeInterstitialAdProd;

    public interface ExpressInterstitialListener {
        void onADLoaded();

        void onAdFailed(int errorCode, String message);

        void onADExposed();

        void onAdClick();

        void onAdClose();
    }

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (load(adPlaceId)) {
            mNativeInterstitialAdProd = AdProd.up(ad);
            listener.onADLoaded();
        } else {
            listener.onAdFailed(NO_AD, noAd(adPlaceId));
        }
    }
}
