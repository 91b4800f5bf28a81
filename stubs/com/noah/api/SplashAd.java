/*
 * Stand-in for the NOAH SDK's splash ad, which can't be had: a load answers with the unit's ad from
 * the inventory, or the SDK's no-ad error. The assets map sits at mSplashAssets.mAssets.a.bX
 * (mMap), where the project reads it.
 */
package com.noah.api;

import android.app.Activity;
import android.content.Context;

import adnet.Node;

import com.noah.replace.ISplashRewardListener;

import org.json.JSONObject;

import java.util.Map;

public class SplashAd extends NoahAdBase {

    private final Object mSplashAssets = Node.put(null, "mAssets a bX mMap", assets());
    private final String unitId;

    public interface AdListener extends ErrorListener {
        void onAdLoaded(SplashAd ad);

        void onAdShown(SplashAd ad);

        void onAdClicked(SplashAd ad);

        void onAdSkip(SplashAd ad);

        void onAdTimeOver(SplashAd ad);

        void onSplashLpShow(boolean show);

        void onInterceptClick(int position, Map<String, String> customData);

        void onAdExtraStat(int type, String stat, Map<String, String> customData);

        void onAdReward(ISplashRewardListener listener);
    }

    SplashAd(String unitId, JSONObject ad) {
        super(ad);
        this.unitId = unitId;
    }

    public static void getAd(Context context, Activity activity, String unitId, AdListener listener) {
        JSONObject ad = find(unitId, listener);
        if (ad != null) {
            listener.onAdLoaded(new SplashAd(unitId, ad));
        }
    }

    /** The inventory holds one ad per unit, so the unit id names it. */
    public String getAdId() {
        return unitId;
    }
}
