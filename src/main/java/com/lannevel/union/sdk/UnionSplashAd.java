package com.lannevel.union.sdk;

import android.view.View;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.splash.SplashAD;

/** A splash ad of any network; the getter of its network gives the network's ad, the others null. */
public interface UnionSplashAd extends UnionAd {

    SplashAD getSplashAD();

    KsSplashScreenAd getKsSplashAd();

    com.noah.api.SplashAd getNoahSplashAd();

    void setInteractionListener(SplashAdInteractionListener listener);

    interface SplashAdInteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();

        void onAdTimeOver();
    }

    /**
     * Unlike the other load listeners, this one is also asked whether the host supports zooming
     * the splash out, and is told when it zooms.
     */
    interface UnionSplashAdListener {
        void onError(int code, String message);

        void onLoad(UnionSplashAd ad);

        boolean isSupportZoomOut();

        void onZoomOut();
    }
}
