/*
 * Stand-in for the NOAH SDK's reward video ad, which can't be had: a load answers with the unit's
 * ad from the inventory, or the SDK's no-ad error. The assets map sits at mRewardRemote (two
 * classes up, mSdkAssets), Vl, Um (mMap), where the project reads it.
 */
package com.noah.api;

import android.content.Context;

import adnet.Node;

import org.json.JSONObject;

public class RewardedVideoAd extends NoahAdBase {

    private final Object mRewardRemote = Node.put(null, "^^mSdkAssets Vl Um mMap", assets());

    public interface AdListener extends ErrorListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onAdShown(RewardedVideoAd ad);

        void onAdClicked(RewardedVideoAd ad);

        void onAdClosed(RewardedVideoAd ad);

        void onVideoStart(RewardedVideoAd ad);

        void onVideoEnd(RewardedVideoAd ad);

        void onRewarded(RewardedVideoAd ad);
    }

    RewardedVideoAd(JSONObject ad) {
        super(ad);
    }

    public static void getAd(Context context, String unitId, AdListener listener) {
        JSONObject ad = find(unitId, listener);
        if (ad != null) {
            listener.onAdLoaded(new RewardedVideoAd(ad));
        }
    }
}
