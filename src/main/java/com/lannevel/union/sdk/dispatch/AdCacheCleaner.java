/*
 * Prunes lists held in static AdCache maps keyed by a slot id. An entry survives only if its bid
 * status matches the status constant from AdSelector and its isValid check passes. Each method
 * walks its list from the end toward index 0, so removing index i never shifts entries that have
 * not been visited yet. A missing key, a null list or an empty list returns without changes. Any
 * exception thrown during a prune is caught and dropped, so callers get no failure signal.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.ad.AdPayload;

/**
 * 广告缓存清理器
 * 职责：清理过期广告、清理匹配广告等缓存清理逻辑
 */
public final class AdCacheCleaner {

    /**
     * Keeps only typeA entries whose bidStatus equals statusReady and which are still valid. A
     * missing key, a null list or an empty list leaves the cache unchanged.
     */
    public static void pruneTypeA(final long typeA) {
        try {
            if (AdCache.typeACache.containsKey(Long.valueOf(typeA))) {
                if (AdCache.typeACache.get(Long.valueOf(typeA)) == null) {
                    return;
                }
                if (AdCache.typeACache.get(Long.valueOf(typeA)).size() <= 0) {
                    return;
                }
                
                // ## 后处理过期广告
                final Integer size1 = AdCache.typeACache.get(Long.valueOf(typeA)).size();
                
                // Walking backwards keeps removal safe: with [A, B, C] where C and B fail, index 2
                // is removed and then index 1, leaving [A] without skipping anything.
                for (int i = AdCache.typeACache.get(Long.valueOf(typeA)).size() - 1; i >= 0; --i) {
                    // Either a status other than ready or a failed isValid is enough to remove the
                    // entry; the status is read first.
                    if (AdSelector.BID_STATUS_READY != AdCache.typeACache.get(Long.valueOf(typeA)).get(i).getAdInfo().bidStatus ||
                        !AdCache.typeACache.get(Long.valueOf(typeA)).get(i).isValid()) {
                        AdCache.typeACache.get(Long.valueOf(typeA)).remove(i);
                    }
                }
                final Integer size2 = AdCache.typeACache.get(Long.valueOf(typeA)).size();
            }
        }
        catch (Exception ex) {
            // An exception, for example a NullPointerException from a null getAdInfo, ends the
            // loop early and leaves the entries already removed gone and the rest unchecked.
            ex.getMessage();
        }
    }

    /**
     * Same rule as pruneTypeA, but applied to newBiddingRewardAds and matched against statusWon instead
     * of statusReady.
     */
    public static void pruneNewBiddingRewardAds(final long typeA) {
        try {
            if (AdCache.newBiddingRewardAds.containsKey(Long.valueOf(typeA))) {
                if (AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)) == null) {
                    return;
                }
                if (AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).size() <= 0) {
                    return;
                }
                
                // ## 后处理过期广告
                final Integer value = AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).size();
                
                for (int i = AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).size() - 1; i >= 0; --i) {
                    // The only difference from the other prunes is that entries here must carry
                    // the won status, so a ready entry is removed.
                    if (AdSelector.BID_STATUS_WON != AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).get(i).getAdInfo().bidStatus ||
                        !AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).get(i).isValid()) {
                        AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).remove(i);
                    }
                }
                final Integer value3 = AdCache.newBiddingRewardAds.get(Long.valueOf(typeA)).size();
            }
        }
        catch (Exception ex) {
            // As with the other prunes, a failure partway through leaves the list partly pruned.
            ex.getMessage();
        }
    }

    /**
     * Applies the ready-status and validity rule to typeCCache.
     */
    public static void pruneTypeC(final long typeA) {
        try {
            if (AdCache.typeCCache.containsKey(Long.valueOf(typeA))) {
                if (AdCache.typeCCache.get(Long.valueOf(typeA)) == null) {
                    return;
                }
                if (AdCache.typeCCache.get(Long.valueOf(typeA)).size() <= 0) {
                    return;
                }
                
                // ## 后处理过期广告
                for (int i = AdCache.typeCCache.get(Long.valueOf(typeA)).size() - 1; i >= 0; --i) {
                    // The same two removal conditions as in pruneTypeA, applied to this cache.
                    if (AdSelector.BID_STATUS_READY != AdCache.typeCCache.get(Long.valueOf(typeA)).get(i).getAdInfo().bidStatus ||
                        !AdCache.typeCCache.get(Long.valueOf(typeA)).get(i).isValid()) {
                        AdCache.typeCCache.get(Long.valueOf(typeA)).remove(i);
                    }
                }
                final Integer value4 = AdCache.typeCCache.get(Long.valueOf(typeA)).size();
            }
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Same keep rule for mainCache: the entry needs a bidStatus equal to statusReady and must
     * still be valid. Both branches read cpm and unitId, but removal depends only on that rule.
     */
    public static void pruneMatchingAds(long slotId) {
        try {
            // The long key is boxed to Long here, so it matches the Long.valueOf lookups used
            // elsewhere in this class.
            if (AdCache.mainCache.containsKey(slotId)) {

                if (AdCache.mainCache.get(Long.valueOf(slotId)) == null) {
                    return;
                }

                if (AdCache.mainCache.get(Long.valueOf(slotId)).size() <= 0) {
                    return;
                }
                
                Integer listSizeBefore = AdCache.mainCache.get(slotId).size();
                
                for (int i = AdCache.mainCache.get(slotId).size() - 1; i >= 0; i--) {
                    // The payload is fetched once per index and used for the status check, while
                    // isValid is still read from the list entry itself.
                    AdPayload adInfo = AdCache.mainCache.get(slotId).get(i).getAdInfo();

                    // Removal depends on this test alone; the cpm and unitId reads in either
                    // branch have no effect on what is kept.
                    if (AdSelector.BID_STATUS_READY != adInfo.bidStatus || !AdCache.mainCache.get(slotId).get(i).isValid()) {
                        String cpm = adInfo.cpm;
                        String unitId = adInfo.unitId;
                        AdCache.mainCache.get(slotId).remove(i);
                    } else {
                        String cpm = adInfo.cpm;
                        String unitId = adInfo.unitId;
                    }
                }
                Integer listSizeAfter = AdCache.mainCache.get(slotId).size();
            }
        } catch (Exception e) {
            // An exception is caught and dropped here, as in the other prunes.
            e.getMessage();
        }
    }
}
