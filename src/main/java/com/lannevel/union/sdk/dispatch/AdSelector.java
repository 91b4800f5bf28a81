/*
 * Works over static ad caches held in AdCache and BannerPreloader, keyed by slot id, to decide
 * which cached ads can still be used, what cpm the best of them offers and how bidding ads are
 * ranked. The hasValid methods walk a list from its end, report and remove each ad that fails
 * isValid, and return whether any ad is left. The pricing methods call those checks first, then
 * pool the index 0 ad of each list, sort the pool with ComparatorSort and read the first entry.
 * Many methods combine a slot's own lists with shared highest, other and bidding slot ids taken
 * from the adx manager, and a negative shared id makes the related check return false. The update
 * methods set bidStatus by list position against a configured limit, recordShowCpm keeps a bounded
 * window of shown cpms, and updateHighValueUser persists a flag in shared preferences. All of this
 * state is static and shared, so each pruning check changes what later calls see.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdSelector {

    /**
     * Bid states are stored in AdPayload.bidStatus: 0 is default, 1 is ready and 2 is won. The
     * fields are not final, so any code can reassign them, and every comparison against bidStatus
     * reads the current value.
     */
    public static int BID_STATUS_DEFAULT = 0;
    public static int BID_STATUS_WON = 2;
    public static int BID_STATUS_READY = 1;

    /**
     * Returns "1" when no ads are cached for the slot, "2" when the cached ones have all expired,
     * "3" when the cached bidding ad does not beat the average cpm, otherwise an empty string.
     */
    public static String getBidLevel(long slotId) {
        // Levels are tried in order and the first match wins. Any exception, such as a non-numeric
        // cpm, falls through to the empty string.
        try {
            // Both helpers test only for presence, not validity. hasBiddingCandidate looks at the
            // bidding list chosen by the bso config. hasRewardAdForSlot looks at the reward lists
            // of the slot and of the three shared slot ids.
            boolean hasBiddingAd = hasBiddingCandidate(slotId);
            boolean hasRewardAd = hasRewardAdForSlot(slotId);

            if (!hasBiddingAd && !hasRewardAd) {
                return "1";
            }

            // Level "2" needs both helpers to return true, and each returns false for an empty or
            // missing list. So this level is reached only when bidding ads and reward ads are both
            // cached and none of them is still valid. Neither helper removes anything.
            if (allBiddingAdsInvalid(slotId) && allRewardAdsInvalid(slotId)) {
                return "2";
            }

            // Level "3" is considered only when bidding ads exist, no reward ad exists and the
            // slot has no bso entries. That is the same case in which hasBiddingCandidate looked
            // at biddingRewardAds, so get(0) below finds a non-empty list.
            if (hasBiddingAd && !hasRewardAd) {
                List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
                boolean isBiddingBlacklisted = (bsoList != null && bsoList.size() != 0);
                if (!isBiddingBlacklisted) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    double bidEcpm = Double.parseDouble(AdCache.biddingRewardAds.get(slotId).get(0).getCpm());
                    
                    // Example: an avg cpm of 12.0 and a head cpm of "10.5" give "3", while a head
                    // of "12.5" falls through to "". An avg of 0 never yields "3", whatever the
                    // bid.
                    if (bidEcpm <= avgCpm && avgCpm > 0) {
                        return "3";
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Picks the same list as hasBiddingCandidate, based on the bso config. It returns true only
     * when that list is non-empty and no entry passes isValid. It returns false for a missing or
     * empty list or on any exception, and it removes nothing.
     */
    private static boolean allBiddingAdsInvalid(long slotId) {
        try {
            boolean isBiddingBlacklisted = false;

            List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            if (bsoList != null && bsoList.size() != 0) {
                isBiddingBlacklisted = true;
            }

            if (isBiddingBlacklisted) {
                if (!AdCache.newBiddingRewardAds.containsKey(slotId) || AdCache.newBiddingRewardAds.get(slotId) == null || AdCache.newBiddingRewardAds.get(slotId).size() <= 0) {
                    return false;
                }
                
                boolean allInvalid = true;
                // The loop keeps going after a valid entry is found; only the final flag is
                // returned.
                for (int i = AdCache.newBiddingRewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.newBiddingRewardAds.get(slotId).get(i).isValid()) {
                        allInvalid = false;
                    }
                }
                return allInvalid;
            } else {
                if (!AdCache.biddingRewardAds.containsKey(slotId) || AdCache.biddingRewardAds.get(slotId) == null || AdCache.biddingRewardAds.get(slotId).size() <= 0) {
                    return false;
                }
                
                boolean allInvalid = true;
                for (int i = AdCache.biddingRewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.biddingRewardAds.get(slotId).get(i).isValid()) {
                        allInvalid = false;
                    }
                }
                return allInvalid;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** Checks only the first reward cache (slot, highest, other, bidding) that holds ads. */
    private static boolean allRewardAdsInvalid(long slotId) {
        try {
            // The three shared ids are looked up in rewardAds, the same map as the slot itself,
            // not in highestRewardAds. Returns false when none of the four lists holds ads.
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();

            boolean slotAdsInvalid = true;
            if (AdCache.rewardAds.containsKey(slotId) && AdCache.rewardAds.get(slotId) != null && AdCache.rewardAds.get(slotId).size() > 0) {
                for (int i = AdCache.rewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.rewardAds.get(slotId).get(i).isValid()) {
                        slotAdsInvalid = false;
                    }
                }
                return slotAdsInvalid;
            }

            boolean highestSlotAdsInvalid = true;
            if (AdCache.rewardAds.containsKey(highestSlotId) && AdCache.rewardAds.get(highestSlotId) != null && AdCache.rewardAds.get(highestSlotId).size() > 0) {
                for (int i = AdCache.rewardAds.get(highestSlotId).size() - 1; i >= 0; i--) {
                    if (AdCache.rewardAds.get(highestSlotId).get(i).isValid()) {
                        highestSlotAdsInvalid = false;
                    }
                }
                return highestSlotAdsInvalid;
            }

            boolean otherSlotAdsInvalid = true;
            if (AdCache.rewardAds.containsKey(otherAdSlotId) && AdCache.rewardAds.get(otherAdSlotId) != null && AdCache.rewardAds.get(otherAdSlotId).size() > 0) {
                for (int i = AdCache.rewardAds.get(otherAdSlotId).size() - 1; i >= 0; i--) {
                    if (AdCache.rewardAds.get(otherAdSlotId).get(i).isValid()) {
                        otherSlotAdsInvalid = false;
                    }
                }
                return otherSlotAdsInvalid;
            }

            boolean biddingSlotAdsInvalid = true;
            if (AdCache.rewardAds.containsKey(biddingSlotId) && AdCache.rewardAds.get(biddingSlotId) != null && AdCache.rewardAds.get(biddingSlotId).size() > 0) {
                for (int i = AdCache.rewardAds.get(biddingSlotId).size() - 1; i >= 0; i--) {
                    if (AdCache.rewardAds.get(biddingSlotId).get(i).isValid()) {
                        biddingSlotAdsInvalid = false;
                    }
                }
                return biddingSlotAdsInvalid;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** True when the bidding cache matching the slot's bso configuration holds ads */
    public static boolean hasBiddingCandidate(long slotId) {
        try {
            // A non-empty bso list switches the check from biddingRewardAds to
            // newBiddingRewardAds. Either way only the presence of entries counts, not their
            // validity.
            List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            boolean isBiddingBlacklisted = (bsoList != null && bsoList.size() != 0);

            if (isBiddingBlacklisted) {
                if (AdCache.newBiddingRewardAds.containsKey(slotId) && AdCache.newBiddingRewardAds.get(slotId) != null && AdCache.newBiddingRewardAds.get(slotId).size() > 0) {
                    return true;
                }
            } else {
                if (AdCache.biddingRewardAds.containsKey(slotId) && AdCache.biddingRewardAds.get(slotId) != null && AdCache.biddingRewardAds.get(slotId).size() > 0) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Looks in fullScreenAds under the shared bidding slot id. Like the other hasValid methods, it
     * walks the list from the end so that removing index i leaves the unvisited lower indexes in
     * place. Each expired ad is reported as a cache timeout before it is removed, and the result
     * is true when at least one valid ad is left. After a true result every remaining entry passed
     * isValid, so callers can take index 0.
     */
    public static boolean hasValidBiddingAd() {
        boolean isValid = false;
        
        long reservedSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        // A negative shared id returns false before the cache is touched, so nothing is pruned or
        // reported.
        if (reservedSlotId < 0) {
            return false;
        }

        try {
            if (AdCache.fullScreenAds.size() <= 0) return isValid;
            if (!AdCache.fullScreenAds.containsKey(reservedSlotId) || AdCache.fullScreenAds.get(reservedSlotId) == null || AdCache.fullScreenAds.get(reservedSlotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.fullScreenAds.get(reservedSlotId).size() - 1; i >= 0; i--) {
                if (AdCache.fullScreenAds.get(reservedSlotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.fullScreenAds.get(reservedSlotId).get(i));
                    
                    AdCache.fullScreenAds.get(reservedSlotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the same prune-and-check pass over splashBiddingCache for the given slot. An empty map
     * or missing list returns false without reporting.
     */
    public static boolean hasValidSplashBiddingAd(long slotId) {
        boolean isValid = false;

        try {
            if (AdCache.splashBiddingCache.size() <= 0) return isValid;
            if (!AdCache.splashBiddingCache.containsKey(slotId) || AdCache.splashBiddingCache.get(slotId) == null || AdCache.splashBiddingCache.get(slotId).size() <= 0) {
                return isValid;
            }

            for (int i = AdCache.splashBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.splashBiddingCache.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.splashBiddingCache.get(slotId).get(i));

                    AdCache.splashBiddingCache.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Prunes and checks rewardAds under the shared bidding slot id, which getBestRewardAdInfo and
     * getBestCpmReward read right after a true result.
     */
    public static boolean hasValidBiddingRewardAd() {
        boolean isValid = false;

        try {
            long reservedSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (reservedSlotId < 0) {
                return false;
            }

            if (AdCache.rewardAds.size() <= 0) return isValid;
            if (!AdCache.rewardAds.containsKey(reservedSlotId) || AdCache.rewardAds.get(reservedSlotId) == null || AdCache.rewardAds.get(reservedSlotId).size() <= 0) {
                return isValid;
            }
                
            // The head is captured before pruning. If every entry expired and was removed, it can
            // still be passed to reportShowTimeout at the end. That report is sent once per call,
            // in addition to one cache-timeout report per removed ad.
            UnionRewardVideoAd topAd = AdCache.rewardAds.get(reservedSlotId).get(0);
            for (int i = AdCache.rewardAds.get(reservedSlotId).size() - 1; i >= 0; i--) {
                if (AdCache.rewardAds.get(reservedSlotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.rewardAds.get(reservedSlotId).get(i));
                    
                    AdCache.rewardAds.get(reservedSlotId).remove(i);
                }
            }
            if (!isValid) {
                AdEventReporter.reportShowTimeout(topAd);
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over feedBiddingAds for the slot. getMaxCachedCpm reads index
     * 0 of this list right after a true result.
     */
    public static boolean hasValidFeedBiddingAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.feedBiddingAds.size() <= 0) return isValid;
            if (!AdCache.feedBiddingAds.containsKey(slotId) || AdCache.feedBiddingAds.get(slotId) == null || AdCache.feedBiddingAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.feedBiddingAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.feedBiddingAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.feedBiddingAds.get(slotId).get(i));
                    
                    AdCache.feedBiddingAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Prunes and checks biddingFullScreenAds. getBestFullScreenAdInfo and getBestFullScreenCpm
     * read index 0 of this list right after a true result.
     */
    public static boolean hasValidFullScreenBiddingAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.biddingFullScreenAds.size() <= 0) return isValid;
            if (!AdCache.biddingFullScreenAds.containsKey(slotId) || AdCache.biddingFullScreenAds.get(slotId) == null || AdCache.biddingFullScreenAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.biddingFullScreenAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.biddingFullScreenAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.biddingFullScreenAds.get(slotId).get(i));
                    
                    AdCache.biddingFullScreenAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over interactionAds for the slot.
     */
    public static boolean hasValidInteractionAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.interactionAds.size() <= 0) return isValid;
            if (!AdCache.interactionAds.containsKey(slotId) || AdCache.interactionAds.get(slotId) == null || AdCache.interactionAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.interactionAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.interactionAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.interactionAds.get(slotId).get(i));
                    
                    AdCache.interactionAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over splashCache for the slot.
     */
    public static boolean hasValidSplashAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.splashCache.size() <= 0) return isValid;
            if (!AdCache.splashCache.containsKey(slotId) || AdCache.splashCache.get(slotId) == null || AdCache.splashCache.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.splashCache.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.splashCache.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.splashCache.get(slotId).get(i));
                    
                    AdCache.splashCache.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * otherDrawAds is a single list not keyed by slot. The other ad slot id only decides whether
     * the check runs at all, and a negative id returns false.
     */
    public static boolean hasValidOtherDrawAd() {
        boolean isValid = false;

        try {
            if (AdTool.getAdTool().getAdxManager().getOtherAdSlotId() < 0) {
                return false;
            }

            if (AdCache.otherDrawAds.size() <= 0) return isValid;
                
            // The head is kept before pruning so the show-timeout report can name it once every
            // entry has been removed.
            Object topAd = AdCache.otherDrawAds.get(0);
            for (int i = AdCache.otherDrawAds.size() - 1; i >= 0; i--) {
                if (AdCache.otherDrawAds.get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.otherDrawAds.get(i));
                    
                    AdCache.otherDrawAds.remove(i);
                }
            }
            if (!isValid) {
                AdEventReporter.reportShowTimeout(topAd);
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Ranks biddingRewardAds of the slot by list position: the first getBiddingCacheSize() entries
     * become ready and the rest become default. Example with a limit of 2 and five entries:
     * indexes 0 and 1 become 1, and indexes 2 to 4 become 0. A limit of zero or less returns
     * without changes. A missing list throws at get(slotId).size(), and the catch leaves every
     * status as it was.
     */
    public static void updateBiddingWinStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getBiddingCacheSize();
            int totalCached = AdCache.biddingRewardAds.get(slotId).size();
            
            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalCached);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {
                if (i < bidReadyLimit) {
                    // An entry still marked won within the limit emits one ad_bid_time_win event,
                    // built from its payload, before being set back to ready. So the event fires
                    // once per call for each such entry. A failure while reporting is swallowed
                    // and does not stop the status update. Won entries beyond the limit are set to
                    // default without an event.
                    if (AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().bidStatus == BID_STATUS_WON) {
                        AdPayload adInfo = AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo();
                        try {
                            String price = adInfo.cpm;
                            ReportHandler.onEvent("ad_bid_time_win", AdEventReporter.buildAdParams(adInfo));
                        } catch (Exception ignored) {
                        }
                    }
                    
                    AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_READY;
                    Integer.valueOf(i);
                    String price = AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().cpm;
                    String unitId = AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().unitId;
                    String adSource = AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().source;
                } else {
                    AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Applies the same ranking to biddingFullScreenAds without any event. The first
     * getBiddingCacheSize() entries become ready and the rest default, and nothing changes when
     * the limit is zero or less.
     */
    public static void updateFullScreenBiddingStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getBiddingCacheSize();
            int totalCached = AdCache.biddingFullScreenAds.get(slotId).size();
            
            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalCached);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < AdCache.biddingFullScreenAds.get(slotId).size(); i++) {
                if (i < bidReadyLimit) {
                    AdCache.biddingFullScreenAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_READY;
                    Integer.valueOf(i);
                    String price = AdCache.biddingFullScreenAds.get(slotId).get(i).getAdInfo().cpm;
                    String unitId = AdCache.biddingFullScreenAds.get(slotId).get(i).getAdInfo().unitId;
                } else {
                    AdCache.biddingFullScreenAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Uses getNewBiddingCacheSize() and marks the leading entries of newBiddingRewardAds as won
     * rather than ready; the rest become default. Example with a limit of 1 and three entries:
     * index 0 becomes 2, and indexes 1 and 2 become 0.
     */
    public static void updateNewBiddingRewardStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getNewBiddingCacheSize();
            int totalCached = AdCache.newBiddingRewardAds.get(slotId).size();
            
            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalCached);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < AdCache.newBiddingRewardAds.get(slotId).size(); i++) {
                if (i < bidReadyLimit) {
                    AdCache.newBiddingRewardAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_WON;
                    Integer.valueOf(i);
                    String price = AdCache.newBiddingRewardAds.get(slotId).get(i).getAdInfo().cpm;
                    String unitId = AdCache.newBiddingRewardAds.get(slotId).get(i).getAdInfo().unitId;
                } else {
                    AdCache.newBiddingRewardAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Ranks interBiddingAds by getInterBiddingCacheSize(). The loop bound is the size read before
     * the loop, which matches the live size because nothing is removed inside.
     */
    public static void updateInterBiddingStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getInterBiddingCacheSize();
            int totalCached = AdCache.interBiddingAds.get(slotId).size();

            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalCached);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < totalCached; i++) {
                if (i < bidReadyLimit) {
                    AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_READY;
                    Integer.valueOf(i);
                    String price = AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().cpm;
                    String adSource = AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().source;
                    String unitId = AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().unitId;
                    String extra = AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().extraInfo;
                    Integer.valueOf(AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().bidStatus);
                } else {
                    AdCache.interBiddingAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Ranks feedBiddingAds by getFeedBiddingCacheSize(). Entries below the limit become ready and
     * the others become default; a missing list or a limit of zero or less leaves them untouched.
     */
    public static void updateFeedBiddingStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getFeedBiddingCacheSize();
            int totalCached = AdCache.feedBiddingAds.get(slotId).size();

            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalCached);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < totalCached; i++) {
                int status;
                if (i < bidReadyLimit) {
                    AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_READY;
                    Integer.valueOf(i);
                    String price = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().cpm;
                    String adSource = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().source;
                    String unitId = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().unitId;
                    status = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().bidStatus;
                } else {
                    AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                    Integer.valueOf(i);
                    String price = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().cpm;
                    String adSource = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().source;
                    String unitId = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().unitId;
                    status = AdCache.feedBiddingAds.get(slotId).get(i).getAdInfo().bidStatus;
                }
                Integer.valueOf(status);
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Ranks BannerPreloader.bsoAds by getBannerBiddingCacheSize(), so banner bidding ads follow
     * the same ready/default split as the other caches.
     */
    public static void updateBannerBiddingStatus(long slotId) {
        try {
            int bidReadyLimit = AdTool.getAdTool().getAdxManager().getBannerBiddingCacheSize();
            int totalBsoAds = BannerPreloader.bsoAds.get(slotId).size();
            
            Integer.valueOf(bidReadyLimit);
            Integer.valueOf(totalBsoAds);

            if (bidReadyLimit <= 0) return;

            for (int i = 0; i < totalBsoAds; i++) {
                if (i < bidReadyLimit) {
                    BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_READY;
                    Integer.valueOf(i);
                    String price = BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().cpm;
                    String adSource = BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().source;
                    String unitId = BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().unitId;
                    String extra = BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().extraInfo;
                    Integer.valueOf(BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().bidStatus);
                } else {
                    BannerPreloader.bsoAds.get(slotId).get(i).getAdInfo().bidStatus = BID_STATUS_DEFAULT;
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Starts from 0, so with no valid feed ad the result is 0, never negative. Both hasValid calls
     * prune expired ads first, so the heads read below passed isValid. There is no try block here,
     * so a non-numeric cpm throws NumberFormatException to the caller. Example: a feed head of
     * "3.2" and a bidding head of "4.5" give 4.5, while a feed head of "3.2" alone gives 3.2.
     */
    public static double getMaxCachedCpm(long slotId) {
        double maxCpm = 0;

        if (hasValidFeedAd(slotId)) {
            if (AdCache.feedAds.size() > 0 && AdCache.feedAds.containsKey(slotId) && AdCache.feedAds.get(slotId) != null && AdCache.feedAds.get(slotId).size() > 0 && AdCache.feedAds.get(slotId).get(0).getAdInfo() != null) {
                // The waterfall head sets the value directly. The bidding head below replaces it
                // only when strictly higher.
                double cachedCpm = Double.parseDouble(AdCache.feedAds.get(slotId).get(0).getAdInfo().cpm);
                maxCpm = cachedCpm;
            }
        }
        if (hasValidFeedBiddingAd(slotId)) {
            if (AdCache.feedBiddingAds.size() > 0 && AdCache.feedBiddingAds.containsKey(slotId) && AdCache.feedBiddingAds.get(slotId) != null && AdCache.feedBiddingAds.get(slotId).size() > 0 && AdCache.feedBiddingAds.get(slotId).get(0).getAdInfo() != null) {
                double cachedCpm = Double.parseDouble(AdCache.feedBiddingAds.get(slotId).get(0).getAdInfo().cpm);
                if (cachedCpm > maxCpm) {
                    maxCpm = cachedCpm;
                }
            }
        }

        return maxCpm;
    }

    /** Returns -2 when the caches held only expired ads. */
    public static double getMaxCpmInsert(long slotId) {
        // -1 is returned both when the high cpm insert switch is off and when neither list held
        // any ad.
        double maxCpm = -1;

        try {
            if (!AdTool.getAdTool().getAdxManager().isGetHighCpmInsert()) {
                return -1;
            }

            List<UnionInteractionAd> pooledInsertAds = new ArrayList<>();
            boolean hasValidNormal = false;
            boolean hasValidDraw = false;
            boolean hasInvalidCache = false;
                        
            // Walks interactionAds backwards, reporting and removing each expired ad.
            // hasInvalidCache records that something was removed during this call, which decides
            // between -1 and -2 when no valid ad remains.
            if (AdCache.interactionAds.size() > 0 && AdCache.interactionAds.containsKey(slotId) &&
                    AdCache.interactionAds.get(slotId) != null && AdCache.interactionAds.get(slotId).size() > 0) {
                for (int i = AdCache.interactionAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.interactionAds.get(slotId).get(i).isValid()) {
                        hasValidNormal = true;
                    } else {
                        UnionInteractionAd invalidAd = AdCache.interactionAds.get(slotId).get(i);
                        AdEventReporter.reportCacheTimeout(invalidAd);
                        
                        AdCache.interactionAds.get(slotId).remove(i);
                        hasInvalidCache = true;
                    }
                }
            }
            
            if (hasValidNormal) {
                // After the pruning pass every remaining entry is valid, so the head is taken as
                // this list's single candidate.
                UnionInteractionAd topNormal = AdCache.interactionAds.get(slotId).get(0);
                pooledInsertAds.add(topNormal);
            }

            // Runs the same pass over interBiddingAds. Each list adds at most its head to the
            // pool.
            if (AdCache.interBiddingAds.size() > 0 && AdCache.interBiddingAds.containsKey(slotId) && AdCache.interBiddingAds.get(slotId) != null && AdCache.interBiddingAds.get(slotId).size() > 0) {
                for (int i = AdCache.interBiddingAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.interBiddingAds.get(slotId).get(i).isValid()) {
                        hasValidDraw = true;
                    } else {
                        UnionInteractionAd invalidAd = AdCache.interBiddingAds.get(slotId).get(i);
                        AdEventReporter.reportCacheTimeout(invalidAd);
                        
                        AdCache.interBiddingAds.get(slotId).remove(i);
                        hasInvalidCache = true;
                    }
                }
            }
            
            if (hasValidDraw) {
                UnionInteractionAd topDraw = AdCache.interBiddingAds.get(slotId).get(0);
                pooledInsertAds.add(topDraw);
            }

            if (pooledInsertAds.size() > 0) {
                // Returns the cpm of whichever ad ComparatorSort places first. A valid ad in
                // either list outranks the -2 case: one expired interaction ad plus one valid
                // bidding ad returns the bidding ad's cpm. A single expired interaction ad with an
                // empty bidding list gives -2. If both lists were already empty, for example after
                // an earlier call pruned them, the result is -1.
                Collections.sort(pooledInsertAds, new ComparatorSort());
                Long firstId = pooledInsertAds.get(0).getAdInfo().slotId;
                String sourceName = pooledInsertAds.get(0).getAdInfo().source;
                String unitId = pooledInsertAds.get(0).getAdInfo().unitId;
                String priceVal = pooledInsertAds.get(0).getAdInfo().cpm;
                maxCpm = Double.parseDouble(pooledInsertAds.get(0).getAdInfo().cpm);
            } else if (hasInvalidCache) {
                return -2;
            }
        } catch (Exception ignored) {
        }

        return maxCpm;
    }

    /** Drops expired ads from the reward, bidding and full screen caches of the slot and the shared slots. */
    public static void clearInvalidAds(UnionAdSlot slot) {
        try {
            // Reward lists are pruned for the slot and for the other, bidding and highest ids, all
            // in rewardAds. Ids are added even when negative, in which case the map lookup simply
            // misses. A shared id equal to the slot id is visited twice, and the second pass finds
            // nothing left to remove.
            List<Long> rewardSlotIds = new ArrayList<>();
            rewardSlotIds.add(slot.getSlotId());
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            rewardSlotIds.add(otherAdSlotId);
            rewardSlotIds.add(biddingSlotId);
            rewardSlotIds.add(highestSlotId);
            // index is used only by the full screen loop further down.
            int index = 0;
            for (int i = 0; i < rewardSlotIds.size(); i++) {
                if (AdCache.rewardAds.size() > 0 && AdCache.rewardAds.containsKey(rewardSlotIds.get(i)) && AdCache.rewardAds.get(rewardSlotIds.get(i)) != null
                        && AdCache.rewardAds.get(rewardSlotIds.get(i)).size() > 0) {
                    for (int j = AdCache.rewardAds.get(rewardSlotIds.get(i)).size() - 1; j >= 0; j--) {
                        if (!AdCache.rewardAds.get(rewardSlotIds.get(i)).get(j).isValid()) {
                            AdEventReporter.reportCacheTimeout(AdCache.rewardAds.get(rewardSlotIds.get(i)).get(j));
                            AdCache.rewardAds.get(rewardSlotIds.get(i)).remove(j);
                        }
                    }
                }
            }
            // The two bidding reward lists are pruned for the requesting slot only, not for the
            // shared ids.
            if (AdCache.biddingRewardAds.size() > 0 && AdCache.biddingRewardAds.containsKey(slot.getSlotId()) && AdCache.biddingRewardAds.get(slot.getSlotId()) != null
                    && AdCache.biddingRewardAds.get(slot.getSlotId()).size() > 0) {
                for (int j = AdCache.biddingRewardAds.get(slot.getSlotId()).size() - 1; j >= 0; j--) {
                    if (!AdCache.biddingRewardAds.get(slot.getSlotId()).get(j).isValid()) {
                        AdEventReporter.reportCacheTimeout(AdCache.biddingRewardAds.get(slot.getSlotId()).get(j));
                        AdCache.biddingRewardAds.get(slot.getSlotId()).remove(j);
                    }
                }
            }
            if (AdCache.newBiddingRewardAds.size() > 0 && AdCache.newBiddingRewardAds.containsKey(slot.getSlotId()) && AdCache.newBiddingRewardAds.get(slot.getSlotId()) != null
                    && AdCache.newBiddingRewardAds.get(slot.getSlotId()).size() > 0) {
                for (int j = AdCache.newBiddingRewardAds.get(slot.getSlotId()).size() - 1; j >= 0; j--) {
                    if (!AdCache.newBiddingRewardAds.get(slot.getSlotId()).get(j).isValid()) {
                        AdEventReporter.reportCacheTimeout(AdCache.newBiddingRewardAds.get(slot.getSlotId()).get(j));
                        AdCache.newBiddingRewardAds.get(slot.getSlotId()).remove(j);
                    }
                }
            }
            // Full screen pruning covers the slot plus each of the full, feed, draw and splash
            // bidding ids that is greater than zero. For every id both biddingFullScreenAds and
            // fullScreenAds are pruned, and each removed ad gets a cache-timeout report. A null
            // slot throws at getSlotId, and the catch ends the whole pass.
            List<Long> fullScreenSlotIds = new ArrayList<>();
            fullScreenSlotIds.add(slot.getSlotId());
            long fullBiddingSlotId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            if (fullBiddingSlotId > 0) {
                fullScreenSlotIds.add(fullBiddingSlotId);
            }
            long feedBiddingSlotId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
            if (feedBiddingSlotId > 0) {
                fullScreenSlotIds.add(feedBiddingSlotId);
            }
            long drawBiddingSlotId = AdTool.getAdTool().getAdxManager().getDrawBiddingSlotId();
            if (drawBiddingSlotId > 0) {
                fullScreenSlotIds.add(drawBiddingSlotId);
            }
            long splashBiddingSlotId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
            if (splashBiddingSlotId > 0) {
                fullScreenSlotIds.add(splashBiddingSlotId);
            }
            for (; index < fullScreenSlotIds.size(); index++) {
                if (AdCache.biddingFullScreenAds.size() > 0 && AdCache.biddingFullScreenAds.containsKey(fullScreenSlotIds.get(index)) && AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)) != null
                        && AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)).size() > 0) {
                    for (int j = AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)).size() - 1; j >= 0; j--) {
                        if (!AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)).get(j).isValid()) {
                            AdEventReporter.reportCacheTimeout(AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)).get(j));
                            AdCache.biddingFullScreenAds.get(fullScreenSlotIds.get(index)).remove(j);
                        }
                    }
                }
                if (AdCache.fullScreenAds.size() > 0 && AdCache.fullScreenAds.containsKey(fullScreenSlotIds.get(index)) && AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)) != null
                        && AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)).size() > 0) {
                    for (int j = AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)).size() - 1; j >= 0; j--) {
                        if (!AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)).get(j).isValid()) {
                            AdEventReporter.reportCacheTimeout(AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)).get(j));
                            AdCache.fullScreenAds.get(fullScreenSlotIds.get(index)).remove(j);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static JSONObject getBestAdJson(long slotId) {
        // Returns an empty object when neither a reward nor a full screen candidate exists, or
        // when anything throws, such as a non-numeric cpm. Both lookups prune their caches as a
        // side effect.
        JSONObject adJson = new JSONObject();
        
        try {
            AdPayload rewardInfo = getBestRewardAdInfo(slotId);
            AdPayload insertInfo = getBestFullScreenAdInfo(slotId);
            AdPayload finalInfo;

            // With one side missing, the other is used as is. With both present, the higher cpm
            // wins and a tie goes to the reward ad. Example: reward "5.0" against full screen
            // "5.0" picks the reward, and reward "4.0" against full screen "6.5" picks the full
            // screen.
            if (rewardInfo == null || insertInfo == null) {
                if (rewardInfo == null && insertInfo == null) {
                    finalInfo = null;
                } else {
                    finalInfo = rewardInfo != null ? rewardInfo : insertInfo;
                }
            } else {
                if (Double.parseDouble(rewardInfo.cpm) >= Double.parseDouble(insertInfo.cpm)) {
                    finalInfo = rewardInfo;
                } else {
                    finalInfo = insertInfo;
                }
            }

            if (finalInfo != null) {
                finalInfo.toString();
                // Five keys are copied from the winning payload, and act carries its actUrl.
                adJson.put("package_name", finalInfo.packageName);
                adJson.put("app_name", finalInfo.appName);
                adJson.put("cpm", finalInfo.cpm);
                adJson.put("source", finalInfo.source);
                adJson.put("act", finalInfo.actUrl);
                adJson.toString();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

        return adJson;
    }

    public static AdPayload getBestRewardAdInfo(long slotId) {
        List<UnionRewardVideoAd> rewardPool = new ArrayList<>();
        
        // Builds a pool of at most one head per cache. It returns the payload of the ad
        // ComparatorSort places first, or null when the pool is empty or an exception occurs. The
        // shared slot checks prune their lists first, so each head taken after a true result
        // passed isValid.
        try {
            // Normal reward ads
            if (AdCache.rewardAds.get(slotId) != null && AdCache.rewardAds.get(slotId).size() > 0 && AdCache.rewardAds.get(slotId).get(0).isValid()) {
                // The slot's own head is added only while valid, without pruning, as the cached
                // bidding ads below.
                rewardPool.add(AdCache.rewardAds.get(slotId).get(0));
            }
            
            // Highest slot
            if (hasValidHighestSlotAd()) {
                // The highest slot's ads are read from highestRewardAds, while the bidding and
                // other slot heads below come from rewardAds.
                long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                rewardPool.add(AdCache.highestRewardAds.get(highestSlotId).get(0));
            }
            
            // Bidding slot reward ads
            if (hasValidBiddingRewardAd()) {
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                rewardPool.add(AdCache.rewardAds.get(biddingSlotId).get(0));
            }
            
            // Other slot reward ads
            if (hasValidOtherAd()) {
                long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                rewardPool.add(AdCache.rewardAds.get(otherSlotId).get(0));
            }
            
            // Cached bidding ads (if valid)
            if (AdCache.newBiddingRewardAds.size() > 0 && AdCache.newBiddingRewardAds.get(slotId) != null &&
                    AdCache.newBiddingRewardAds.get(slotId).size() > 0 && AdCache.newBiddingRewardAds.get(slotId).get(0).isValid()) {
                // Both bidding lists can contribute one head each. Neither is pruned here; the
                // head's own isValid decides.
                rewardPool.add(AdCache.newBiddingRewardAds.get(slotId).get(0));
            }
            if (AdCache.biddingRewardAds.size() > 0 && AdCache.biddingRewardAds.get(slotId) != null &&
                    AdCache.biddingRewardAds.get(slotId).size() > 0 && AdCache.biddingRewardAds.get(slotId).get(0).isValid()) {
                rewardPool.add(AdCache.biddingRewardAds.get(slotId).get(0));
            }
            
            if (rewardPool.size() > 0) {
                Collections.sort(rewardPool, new ComparatorSort());
                Long topSlotId = rewardPool.get(0).getAdInfo().slotId;
                String topSource = rewardPool.get(0).getAdInfo().source;
                String topPrice = rewardPool.get(0).getAdInfo().cpm;
                String topUnitId = rewardPool.get(0).getAdInfo().unitId;
                return rewardPool.get(0).getAdInfo();
            }
        } catch (Exception ignored) {
        }
        
        return null;
    }

    /**
     * Pools the heads of fullScreenAds and biddingFullScreenAds for the slot after each list is
     * pruned. It returns the payload ComparatorSort places first, or null when both lists are
     * empty or an exception occurs.
     */
    private static AdPayload getBestFullScreenAdInfo(long slotId) {
        List<UnionFullScreenVideoAd> fullScreenPool = new ArrayList<>();
        
        try {
            if (hasValidFullScreenAd(slotId)) {
                fullScreenPool.add(AdCache.fullScreenAds.get(slotId).get(0));
            }
            if (hasValidFullScreenBiddingAd(slotId)) {
                fullScreenPool.add(AdCache.biddingFullScreenAds.get(slotId).get(0));
            }
            
            if (fullScreenPool.size() > 0) {
                Collections.sort(fullScreenPool, new ComparatorSort());
                Long topSlotId = fullScreenPool.get(0).getAdInfo().slotId;
                String topSource = fullScreenPool.get(0).getAdInfo().source;
                String topPrice = fullScreenPool.get(0).getAdInfo().cpm;
                String topUnitId = fullScreenPool.get(0).getAdInfo().unitId;
                return fullScreenPool.get(0).getAdInfo();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        
        return null;
    }

    /**
     * Uses the same pool as getBestFullScreenAdInfo but returns the head's cpm as a number. -1
     * means no valid full screen ad, which getRewardCpm uses to fall back to reward ads. A
     * non-numeric cpm is caught and also gives -1.
     */
    public static double getBestFullScreenCpm(long slotId) {
        List<UnionFullScreenVideoAd> fullScreenPool = new ArrayList<>();
        double maxCpm = -1;

        try {
            if (hasValidFullScreenAd(slotId)) {
                fullScreenPool.add(AdCache.fullScreenAds.get(slotId).get(0));
            }
            if (hasValidFullScreenBiddingAd(slotId)) {
                fullScreenPool.add(AdCache.biddingFullScreenAds.get(slotId).get(0));
            }
            
            if (fullScreenPool.size() > 0) {
                Collections.sort(fullScreenPool, new ComparatorSort());
                Long topSlotId = fullScreenPool.get(0).getAdInfo().slotId;
                String topSource = fullScreenPool.get(0).getAdInfo().source;
                String topPrice = fullScreenPool.get(0).getAdInfo().cpm;
                String topUnitId = fullScreenPool.get(0).getAdInfo().unitId;
                maxCpm = Double.parseDouble(fullScreenPool.get(0).getAdInfo().cpm);
            }
        } catch (Exception ignored) {
        }

        return maxCpm;
    }

    /**
     * Prunes highestRewardAds under the shared highest slot id; a negative id returns false
     * without touching the cache. Like the bidding reward check, it reports a show timeout for the
     * former head when no valid ad remains.
     */
    public static boolean hasValidHighestSlotAd() {
        boolean isValid = false;

        try {
            long reservedSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            if (reservedSlotId < 0) {
                return false;
            }

            if (AdCache.highestRewardAds.size() <= 0) return isValid;
            if (!AdCache.highestRewardAds.containsKey(reservedSlotId) || AdCache.highestRewardAds.get(reservedSlotId) == null || AdCache.highestRewardAds.get(reservedSlotId).size() <= 0) {
                return isValid;
            }
                
            UnionRewardVideoAd topAd = AdCache.highestRewardAds.get(reservedSlotId).get(0);
            for (int i = AdCache.highestRewardAds.get(reservedSlotId).size() - 1; i >= 0; i--) {
                if (AdCache.highestRewardAds.get(reservedSlotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.highestRewardAds.get(reservedSlotId).get(i));
                    
                    AdCache.highestRewardAds.get(reservedSlotId).remove(i);
                }
            }
            if (!isValid) {
                AdEventReporter.reportShowTimeout(topAd);
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
        return isValid;
    }

    /**
     * Prunes the waterfall feed ads held in AdCache.feedAds for the slot.
     */
    public static boolean hasValidFeedAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.feedAds.size() <= 0) return isValid;
            if (!AdCache.feedAds.containsKey(slotId) || AdCache.feedAds.get(slotId) == null || AdCache.feedAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            // Returns true when at least one valid ad is left after pruning. Each removed ad gets
            // one cache-timeout report.
            for (int i = AdCache.feedAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.feedAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.feedAds.get(slotId).get(i));
                    
                    AdCache.feedAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over interBiddingAds for the slot.
     */
    public static boolean hasValidInterBiddingAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.interBiddingAds.size() <= 0) return isValid;
            if (!AdCache.interBiddingAds.containsKey(slotId) || AdCache.interBiddingAds.get(slotId) == null || AdCache.interBiddingAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.interBiddingAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.interBiddingAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.interBiddingAds.get(slotId).get(i));
                    
                    AdCache.interBiddingAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over fullScreenAds for the slot; both full screen pool
     * builders rely on it.
     */
    public static boolean hasValidFullScreenAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.fullScreenAds.size() <= 0) return isValid;
            if (!AdCache.fullScreenAds.containsKey(slotId) || AdCache.fullScreenAds.get(slotId) == null || AdCache.fullScreenAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = AdCache.fullScreenAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.fullScreenAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.fullScreenAds.get(slotId).get(i));
                    
                    AdCache.fullScreenAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /**
     * Prunes both bidding reward lists for the slot, biddingRewardAds first and then
     * newBiddingRewardAds. It returns true when either list still holds a valid ad. The second
     * list is pruned even when the first already had a valid ad.
     */
    public static boolean hasValidBidAdForSlot(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.biddingRewardAds.size() > 0 && AdCache.biddingRewardAds.containsKey(slotId) && AdCache.biddingRewardAds.get(slotId) != null && AdCache.biddingRewardAds.get(slotId).size() > 0) {
                for (int i = AdCache.biddingRewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.biddingRewardAds.get(slotId).get(i).isValid()) {
                        isValid = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(AdCache.biddingRewardAds.get(slotId).get(i));
                        
                        AdCache.biddingRewardAds.get(slotId).remove(i);
                    }
                }
            }
            if (AdCache.newBiddingRewardAds.size() > 0 && AdCache.newBiddingRewardAds.containsKey(slotId) && AdCache.newBiddingRewardAds.get(slotId) != null && AdCache.newBiddingRewardAds.get(slotId).size() > 0) {
                for (int i = AdCache.newBiddingRewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (AdCache.newBiddingRewardAds.get(slotId).get(i).isValid()) {
                        isValid = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(AdCache.newBiddingRewardAds.get(slotId).get(i));
                        
                        AdCache.newBiddingRewardAds.get(slotId).remove(i);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over the slot's own rewardAds list. When every entry expired,
     * it also sends a show-timeout report for the former head.
     */
    public static boolean hasValidRewardAdForSlot(long slotId) {
        boolean isValid = false;
        
        try {
            if (AdCache.rewardAds.size() <= 0) return isValid;
            if (!AdCache.rewardAds.containsKey(slotId) || AdCache.rewardAds.get(slotId) == null || AdCache.rewardAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            UnionRewardVideoAd topAd = AdCache.rewardAds.get(slotId).get(0);
            for (int i = AdCache.rewardAds.get(slotId).size() - 1; i >= 0; i--) {
                if (AdCache.rewardAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(AdCache.rewardAds.get(slotId).get(i));
                    
                    AdCache.rewardAds.get(slotId).remove(i);
                }
            }
            if (!isValid) {
                AdEventReporter.reportShowTimeout(topAd);
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
        return isValid;
    }

    /**
     * Prunes AdCache.slotAds under the slot's id. A null slot throws inside the try and gives
     * false.
     */
    public static boolean hasValidSlotAd(UnionAdSlot slot) {
        boolean isValid = false;

        try {
            if (AdCache.slotAds.size() > 0 && AdCache.slotAds.containsKey(slot.getSlotId()) && AdCache.slotAds.get(slot.getSlotId()) != null
                    && AdCache.slotAds.get(slot.getSlotId()).size() > 0) {
                for (int i = AdCache.slotAds.get(slot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (AdCache.slotAds.get(slot.getSlotId()).get(i).isValid()) {
                        isValid = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(AdCache.slotAds.get(slot.getSlotId()).get(i));

                        AdCache.slotAds.get(slot.getSlotId()).remove(i);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return isValid;
    }

    /** True when a cached reward ad has the given unit id and its slot is marked by wfIsBf. */
    public static boolean hasBfRewardAd(String unitId) {
        // Scans every entry of every slot list in rewardAds, with no early exit once a match is
        // found. wfIsBf is asked about each matching ad's own slotId, not the map key. A null
        // unitId throws at equals and gives false.
        boolean found = false;

        try {
            if (AdCache.rewardAds.size() > 0) {
                Iterator<Map.Entry<Long, List<UnionRewardVideoAd>>> iterator = AdCache.rewardAds.entrySet().iterator();
                found = false;
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<UnionRewardVideoAd>> entry = iterator.next();
                    if (entry.getValue() != null && entry.getValue().size() > 0) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (unitId.equals(entry.getValue().get(i).getAdInfo().unitId) && AdTool.getAdTool().getAdxManager()
                                    .wfIsBf(entry.getValue().get(i).getAdInfo().slotId)) {
                                found = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return found;
    }

    /**
     * Checks only that biddingRewardAds holds a non-empty list for the slot; isValid is not
     * consulted.
     */
    private static boolean hasValidBiddingListAd(long slotId) {
        try {
            if (AdCache.biddingRewardAds.size() <= 0) return false;
            if (!AdCache.biddingRewardAds.containsKey(slotId) || AdCache.biddingRewardAds.get(slotId) == null || AdCache.biddingRewardAds.get(slotId).size() <= 0) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs the same presence check against newBiddingRewardAds, again without consulting isValid.
     */
    private static boolean hasValidCachedBiddingAd(long slotId) {
        try {
            if (AdCache.newBiddingRewardAds.size() <= 0) return false;
            if (!AdCache.newBiddingRewardAds.containsKey(slotId) || AdCache.newBiddingRewardAds.get(slotId) == null || AdCache.newBiddingRewardAds.get(slotId).size() <= 0) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns the position where a cached ad's cpm fits into cpmList: the index of the first entry
     * whose cpm is less than or equal to the reference cpm. When no entry qualifies, it returns
     * cpmList.size(). The size is read before the try, so a null list throws to the caller.
     */
    public static int findCpmInsertIndex(long slotId, List<AdSetting.Data.As.Wf.So> cpmList) {
        int targetIndex = cpmList.size();

        try {
            if (AdCache.highestRewardAds.size() > 0 && AdCache.highestRewardAds.containsKey(slotId) &&
                    AdCache.highestRewardAds.get(slotId) != null && AdCache.highestRewardAds.get(slotId).size() > 0) {
                // The reference starts at the cpm of the head of highestRewardAds for this slot.
                double highestCachedCpm = Double.parseDouble(AdCache.highestRewardAds.get(slotId).get(0).getCpm());
                
                try {
                    double bestBidCpm = 0.0;
                    // With isBiddingJD on and a bidding candidate present, the head of
                    // biddingRewardAds is preferred over the head of newBiddingRewardAds. The
                    // reference is raised to that bid only when the bid is higher. A failure in
                    // this block leaves the reference unchanged.
                    if (AdTool.getAdTool().getAdxManager().isBiddingJD() && hasBiddingCandidate(slotId)) {
                        if (hasValidBiddingListAd(slotId)) {
                            UnionRewardVideoAd bidRewardAd = AdCache.biddingRewardAds.get(slotId).get(0);
                            bestBidCpm = Double.parseDouble(bidRewardAd.getCpm());
                        } else if (hasValidCachedBiddingAd(slotId)) {
                            UnionRewardVideoAd cachedBidRewardAd = AdCache.newBiddingRewardAds.get(slotId).get(0);
                            bestBidCpm = Double.parseDouble(cachedBidRewardAd.getCpm());
                        }
                    }
                    if (bestBidCpm > highestCachedCpm) {
                        highestCachedCpm = bestBidCpm;
                    }
                } catch (Exception ignored) {
                }
                
                // Example: cpmList cpms of 10, 8 and 5 with a reference of 8.5 give 1. A reference
                // of 20 gives 0, and a reference of 3 gives 3, the list size. The scan stops at
                // the first match and assumes nothing about the list's order.
                for (int i = 0; i < cpmList.size(); i++) {
                    if (Double.parseDouble(cpmList.get(i).getCpm()) <= highestCachedCpm) {
                        targetIndex = i;
                        Integer.valueOf(targetIndex);
                        break;
                    }
                }
            } else if (AdCache.highestSlotAds.size() > 0 && AdCache.highestSlotAds.containsKey(slotId) && AdCache.highestSlotAds.get(slotId) != null && AdCache.highestSlotAds.get(slotId).size() > 0) {
                // Without a cached highest reward ad, the head of highestSlotAds serves as the
                // reference, with no bidding comparison.
                for (int i = 0; i < cpmList.size(); i++) {
                    if (Double.parseDouble(cpmList.get(i).getCpm()) <= Double.parseDouble(AdCache.highestSlotAds.get(slotId).get(0).getCpm())) {
                        targetIndex = i;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }

        Integer.valueOf(targetIndex);
        return targetIndex;
    }

    /**
     * Prunes rewardAds under the shared other slot id; a negative id or an empty map returns
     * false. The show-timeout report is sent only when a list existed and every entry in it
     * expired.
     */
    public static boolean hasValidOtherAd() {
        boolean isValid = false;
    
        try {
            long reservedSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            if (reservedSlotId < 0) return false;

            if (AdCache.rewardAds.size() <= 0) return isValid;
            
            if (AdCache.rewardAds.containsKey(reservedSlotId) && AdCache.rewardAds.get(reservedSlotId) != null && AdCache.rewardAds.get(reservedSlotId).size() > 0) {
                UnionRewardVideoAd topAd = AdCache.rewardAds.get(reservedSlotId).get(0);
                for (int i = AdCache.rewardAds.get(reservedSlotId).size() - 1; i >= 0; i--) {
                    if (AdCache.rewardAds.get(reservedSlotId).get(i).isValid()) {
                        isValid = true;
                    } else {
                        AdEventReporter.reportCacheTimeout(AdCache.rewardAds.get(reservedSlotId).get(i));
                        AdCache.rewardAds.get(reservedSlotId).remove(i);
                    }
                }
                if (!isValid) {
                    AdEventReporter.reportShowTimeout(topAd);
                }
            }
        } catch (Exception ignored) {
        }
    
        return isValid;
    }

    /**
     * Checks presence only. Returns true when rewardAds holds a non-empty list under the slot id
     * or under any of the highest, other or bidding ids, checked in that order.
     */
    private static boolean hasRewardAdForSlot(long slotId) {
        try {
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();

            if (AdCache.rewardAds.containsKey(slotId) && AdCache.rewardAds.get(slotId) != null && AdCache.rewardAds.get(slotId).size() > 0) {
                return true;
            }
            if (AdCache.rewardAds.containsKey(highestSlotId) && AdCache.rewardAds.get(highestSlotId) != null && AdCache.rewardAds.get(highestSlotId).size() > 0) {
                return true;
            }
            if (AdCache.rewardAds.containsKey(otherSlotId) && AdCache.rewardAds.get(otherSlotId) != null && AdCache.rewardAds.get(otherSlotId).size() > 0) {
                return true;
            }
            if (AdCache.rewardAds.containsKey(biddingSlotId) && AdCache.rewardAds.get(biddingSlotId) != null && AdCache.rewardAds.get(biddingSlotId).size() > 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns -1 when the high cpm reward switch is off. Otherwise a full screen cpm of zero or
     * more takes priority over reward ads. Only when getBestFullScreenCpm gives -1 does the result
     * come from getBestCpmReward, which can itself be -1 or -2. Example: a single valid full
     * screen ad at "7.0" returns 7.0 without consulting reward ads.
     */
    public static double getRewardCpm(long slotId) {
        double maxRewardCpm = -1;

        try {
            if (!AdTool.getAdTool().getAdxManager().isGetHighCpmReward()) {
                return -1;
            }

            double fullScreenMaxCpm = getBestFullScreenCpm(slotId);
            if (fullScreenMaxCpm >= 0.0) {
                maxRewardCpm = fullScreenMaxCpm;
            } else {
                maxRewardCpm = getBestCpmReward(slotId);
            }
        } catch (Exception ignored) {
        }

        return maxRewardCpm;
    }

    /**
     * Takes the largest getBestCpmReward over the ids from getSlotIdBuff. Results of -1 and -2
     * never beat the starting -1, so the result is -1 when no slot has a valid reward ad or the
     * list is empty. Each call prunes the caches it inspects. There is no try block, so an
     * exception from the id lookup reaches the caller.
     */
    public static double getMaxCpmAcrossSlots() {
        double globalMaxCpm = -1;
        
        List<Long> slotIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
        for (int j = 0; j < slotIds.size(); j++) {
            double currentSlotCpm = getBestCpmReward(slotIds.get(j));
            if (currentSlotCpm > globalMaxCpm) {
                globalMaxCpm = currentSlotCpm;
            }
        }
        return globalMaxCpm;
    }

    /** Returns -2 when ads were cached but none of them is still valid. */
    public static double getBestCpmReward(long slotId) {
        List<UnionRewardVideoAd> rewardAdPool = new ArrayList<>();
        double maxRewardCpm = -1;

        try {
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();

            // Computed before any pruning, this records whether anything was cached at all.
            // highestRewardAds counts when it holds any entry, not only one for the highest slot.
            // A key mapped to a null list throws here, and the catch returns -1.
            boolean hasInvalidInPool = (AdCache.rewardAds.containsKey(slotId) && AdCache.rewardAds.get(slotId).size() > 0) ||
                    AdCache.highestRewardAds.size() > 0 ||
                    (AdCache.rewardAds.containsKey(biddingSlotId) && AdCache.rewardAds.get(biddingSlotId).size() > 0) ||
                    (AdCache.rewardAds.containsKey(otherAdSlotId) && AdCache.rewardAds.get(otherAdSlotId).size() > 0) ||
                    (AdCache.newBiddingRewardAds.containsKey(slotId) && AdCache.newBiddingRewardAds.get(slotId).size() > 0) ||
                    (AdCache.biddingRewardAds.containsKey(slotId) && AdCache.biddingRewardAds.get(slotId).size() > 0);

            // Each check prunes its list first, so the head taken after a true result passed
            // isValid.
            if (hasValidRewardAdForSlot(slotId)) {
                rewardAdPool.add(AdCache.rewardAds.get(slotId).get(0));
            }

            if (hasValidHighestSlotAd()) {
                rewardAdPool.add(AdCache.highestRewardAds.get(highestSlotId).get(0));
            }

            if (hasValidBiddingRewardAd()) {
                rewardAdPool.add(AdCache.rewardAds.get(biddingSlotId).get(0));
            }

            if (hasValidOtherAd()) {
                rewardAdPool.add(AdCache.rewardAds.get(otherAdSlotId).get(0));
            }

            // Both bidding lists are pruned by this one call before their heads are read. A list
            // emptied by pruning fails the size check and adds nothing.
            if (hasValidBidAdForSlot(slotId)) {
                if (AdCache.newBiddingRewardAds.containsKey(slotId) && AdCache.newBiddingRewardAds.get(slotId).size() > 0) {
                    rewardAdPool.add(AdCache.newBiddingRewardAds.get(slotId).get(0));
                }
                if (AdCache.biddingRewardAds.containsKey(slotId) && AdCache.biddingRewardAds.get(slotId).size() > 0) {
                    rewardAdPool.add(AdCache.biddingRewardAds.get(slotId).get(0));
                }
            }

            if (rewardAdPool.size() > 0) {
                Collections.sort(rewardAdPool, new ComparatorSort());
                Long topSlotId = rewardAdPool.get(0).getAdInfo().slotId;
                String topSource = rewardAdPool.get(0).getAdInfo().source;
                String topPrice = rewardAdPool.get(0).getAdInfo().cpm;
                String topUnitId = rewardAdPool.get(0).getAdInfo().unitId;
                maxRewardCpm = Double.parseDouble(rewardAdPool.get(0).getAdInfo().cpm);
                return maxRewardCpm;
            }

            // Example: the slot's rewardAds held two expired ads and nothing else was cached. Both
            // are pruned, the pool stays empty, and -2 is returned. With nothing cached at all the
            // result is -1.
            if (hasInvalidInPool) {
                return -2;
            }
        } catch (Exception ignored) {
        }

        return maxRewardCpm;
    }

    /**
     * Runs the prune-and-check pass over BannerPreloader.wfAds, the waterfall banner list for the
     * slot.
     */
    public static boolean hasValidBannerAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (BannerPreloader.wfAds.size() <= 0) return isValid;
            if (!BannerPreloader.wfAds.containsKey(slotId) || BannerPreloader.wfAds.get(slotId) == null || BannerPreloader.wfAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = BannerPreloader.wfAds.get(slotId).size() - 1; i >= 0; i--) {
                if (BannerPreloader.wfAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(BannerPreloader.wfAds.get(slotId).get(i));
                    
                    BannerPreloader.wfAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ex) {
        }
        return isValid;
    }

    /**
     * Runs the prune-and-check pass over BannerPreloader.bsoAds, the list that
     * updateBannerBiddingStatus ranks.
     */
    public static boolean hasValidBannerBiddingAd(long slotId) {
        boolean isValid = false;
        
        try {
            if (BannerPreloader.bsoAds.size() <= 0) return isValid;
            if (!BannerPreloader.bsoAds.containsKey(slotId) || BannerPreloader.bsoAds.get(slotId) == null || BannerPreloader.bsoAds.get(slotId).size() <= 0) {
                return isValid;
            }
                
            for (int i = BannerPreloader.bsoAds.get(slotId).size() - 1; i >= 0; i--) {
                if (BannerPreloader.bsoAds.get(slotId).get(i).isValid()) {
                    isValid = true;
                } else {
                    AdEventReporter.reportCacheTimeout(BannerPreloader.bsoAds.get(slotId).get(i));
                    
                    BannerPreloader.bsoAds.get(slotId).remove(i);
                }
            }
        } catch (Exception ex) {
        }
        return isValid;
    }

    /**
     * Keeps showCpmList as a window of the last getShowCount() displayed cpms. Example with a
     * limit of 3: the first three shows append, and the fourth removes the oldest and appends, so
     * the list stays at three entries.
     */
    public static void recordShowCpm(String cpm) {
        try {
            // The counter is raised before the limit and the cpm are checked, so it counts every
            // call, including those that return early or fail.
            AdCache.showCounter++;
            int maxRecordCount = AdTool.getAdTool().getAdxManager().getShowCount();
            if (maxRecordCount <= 0) return;
            
            if (AdCache.showCounter <= maxRecordCount) {
                AdCache.showCpmList.add(Double.parseDouble(cpm));
                AdCache.showCpmList.toString();
            } else {
                // The oldest value is removed before the new cpm is parsed, so a non-numeric cpm
                // here leaves the window one entry shorter.
                AdCache.showCpmList.remove(0);
                AdCache.showCpmList.add(Double.parseDouble(cpm));
                AdCache.showCpmList.toString();
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    /**
     * Returns false without touching the flag when the highest slot id is negative. There is no
     * try block, so a non-numeric rvCpm throws NumberFormatException.
     */
    public static boolean updateHighValueUser(String rvCpm) {
        long highCpmSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
        if (highCpmSlotId < 0) return false;
        
        long hmpcLimit = AdTool.getAdTool().getAdxManager().getHmpc();
        // The long limit is widened to double for the comparison; for example, a limit of 30 and
        // an rvCpm of "35.2" set the flag. Nothing here ever stores false, so once set the flag
        // stays true across calls.
        if (Double.parseDouble(rvCpm) >= hmpcLimit) {
            SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putBoolean("isHUser", true);
        }

        // The in-memory flag is reloaded from preferences on every call, so a value stored earlier
        // still counts when this cpm is below the limit.
        AdCache.isHighValueUser = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getBoolean("isHUser", false);
        Boolean.valueOf(AdCache.isHighValueUser);

        // A high-value user gets true only while neither highestRewardAds nor highestSlotAds holds
        // more than one ad for the highest slot; one cached ad still allows true.
        if (AdCache.isHighValueUser) {
            if (AdCache.highestRewardAds.containsKey(highCpmSlotId) && AdCache.highestRewardAds.get(highCpmSlotId) != null && AdCache.highestRewardAds.get(highCpmSlotId).size() > 1) {
                return false;
            }
            if (AdCache.highestSlotAds.containsKey(highCpmSlotId) && AdCache.highestSlotAds.get(highCpmSlotId) != null && AdCache.highestSlotAds.get(highCpmSlotId).size() > 1) {
                return false;
            }
            return true;
        }
        return false;
    }
}
