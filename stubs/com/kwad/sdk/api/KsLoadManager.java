/*
 * Stand-in for the Kuaishou SDK's ad loader, which can't be had: a load answers with the ad the
 * inventory holds for the request's posId (as a unit id), or the SDK's no-ad error. The inventory
 * holds one ad per unit, so a list holds one ad whatever number was asked for.
 */
package com.kwad.sdk.api;

import adnet.Inventory;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Each load here calls its listener before it returns, using the one inventory entry for the
 * scene's posId, so every list holds one ad and onRequestResult always reports 1, whatever adNum
 * asks for. The real Kuaishou SDK fetches ads over the network and answers later, and a list can
 * hold several ads.
 */
public class KsLoadManager {

    public static final int NO_AD = 40003;

    interface ErrorListener {
        void onError(int code, String msg);
    }

    public interface SplashScreenAdListener extends ErrorListener {
        void onRequestResult(int count);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onRequestResult(int count);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface DrawAdListener extends ErrorListener {
        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    private static JSONObject find(KsScene scene, ErrorListener listener) {
        JSONObject ad = Inventory.find(String.valueOf(scene.getPosId()));
        if (ad == null) {
            listener.onError(NO_AD, "no ad for " + scene.getPosId());
        }
        return ad;
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd(ad));
        }
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            listener.onFeedAdLoad(Collections.singletonList(new KsFeedAd(ad)));
        }
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd(ad));
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        }
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd(ad));
            listener.onFullScreenVideoResult(ads);
            listener.onFullScreenVideoAdLoad(ads);
        }
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            listener.onRequestResult(1);
            listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd(ad)));
        }
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        JSONObject ad = find(scene, listener);
        if (ad != null) {
            listener.onDrawAdLoad(Collections.singletonList(new KsDrawAd(ad)));
        }
    }
}
