/*
 * Stand-in for the Baidu SDK's reward video ad, which can't be had: a load answers with the unit's
 * ad from the inventory, or the SDK's no-ad error. Its data sits at mAdProd.B, and by key (act_url,
 * request_id), where the project reads it.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAd extends BaiduAdBase {

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Map<String, Object> adData = new HashMap<>();
    private Object mAdProd;

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(int errorCode, String message);

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onRewardVerify(boolean verified);

        void playCompletion();
    }

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        if (!load(adPlaceId)) {
            listener.onAdFailed(NO_AD, noAd(adPlaceId));
            return;
        }
        mAdProd = AdProd.of(ad);
        adData.put("act_url", ad.optString("link"));
        adData.put("request_id", UUID.randomUUID().toString());
        listener.onAdLoaded();
    }

    public Object getAdDataForKey(String key) {
        return adData.get(key);
    }
}
