/*
 * Finds out whether a freshly loaded ad repeats one already held for the same slot. It matches on
 * the ad's request id, looking only under that slot id in each ad cache and only reading them.
 */
package com.lannevel.union.sdk.dispatch;

import android.text.TextUtils;

import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.ad.AdPayload;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Whether a just loaded ad is the same material as one already cached for its slot: an ad of the same request. */
public final class MaterialChecker {

    public static boolean isSame(long slotId, AdPayload adInfo) {
        // Without a request id nothing can match, so a null payload or an empty id always counts
        // as new material.
        if (adInfo == null || TextUtils.isEmpty(adInfo.requestId)) {
            return false;
        }
        // All eleven caches, bidding and plain, for every ad kind are searched alike, so a match
        // in any of them counts.
        List<Map<Long, ? extends List<? extends UnionAd>>> caches = Arrays.asList(AdCache.rewardAds,
                AdCache.biddingRewardAds, AdCache.newBiddingRewardAds, AdCache.fullScreenAds,
                AdCache.biddingFullScreenAds, AdCache.feedAds, AdCache.feedBiddingAds, AdCache.interactionAds,
                AdCache.interBiddingAds, AdCache.splashCache, AdCache.splashBiddingCache);
        for (Map<Long, ? extends List<? extends UnionAd>> cache : caches) {
            List<? extends UnionAd> ads = cache.get(slotId);
            if (ads != null) {
                for (UnionAd ad : ads) {
                    // Calling equals on the new, non-empty id means a cached ad whose request id
                    // is null simply fails to match.
                    if (adInfo.requestId.equals(ad.getAdInfo().requestId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
