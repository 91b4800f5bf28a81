package com.lannevel.union.sdk;

import android.view.View;

import com.kwad.sdk.api.KsInterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

/** An interstitial ad of any network; the getter of its network gives the network's ad, the others null. */
public interface UnionInteractionAd extends UnionAd {

    /**
     * Only the getter of the ad's own network returns an ad; the other returns null.
     */
    UnifiedInterstitialAD getUnifiedInterstitialAD();

    KsInterstitialAd getKsInterstitialAd();

    void setInteractionListener(InteractionAdListener listener);

    interface InteractionAdListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose();

        /**
         * Rendering can still fail after a successful load. The arguments come as view, message,
         * code, which differs from onError's code-first order.
         */
        void onRenderFail(View view, String message, int code);
    }

    interface UnionInteractionAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionInteractionAd> ads);
    }
}
