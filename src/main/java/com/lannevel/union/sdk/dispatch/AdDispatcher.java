/*
 * Picks which cached ad a slot shows next and tells each bidding platform whether its bid won or
 * lost. The poll methods for banner, feed, interaction and splash merge a slot's bidding list with
 * its waterfall list and sort them with ComparatorSort. They treat index 0 as the pick, and index
 * 1 (or the pick itself when it stands alone) as the price sent with a win. The two resolve
 * methods instead weigh bidding ads against a waterfall ad the caller passes, and return the
 * result in a map keyed by WIN_KEY and LOSS_KEY. Per-type report helpers route one cache entry to
 * the adapter whose name matches its source string. All state lives in the shared static lists of
 * AdCache and BannerPreloader, which these methods read, reorder and shrink; exceptions are caught
 * and dropped, so a missing slot leads to fewer reports or none.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.OpAdHandler;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and two static map keys, with no instance state of its own.
 */
public final class AdDispatcher {

    /**
     * Sends a bidding loss for entry event of the slot's banner bidding list in
     * BannerPreloader.bsoAds, passing unionBannerAd as the ad that beat it. An entry whose
     * bidStatus is BID_STATUS_READY gets no report. A source other than gdt, tt, ks, ssp or op
     * matches no branch and is ignored.
     */
    public static void reportBannerLoss(final long slotId, final int event, final UnionBannerAd unionBannerAd) {
        try {
            // A slot with no list, or an event index past the end of its list, throws here and is
            // caught below, so the call then reports nothing.
            if (AdSelector.BID_STATUS_READY != BannerPreloader.bsoAds.get(slotId).get(event).getAdInfo().bidStatus) {
                if ("gdt".equals(((BannerPreloader.bsoAds.get(slotId)).get(event)).getAdInfo().source)) {
                    GdtAdapter.reportBiddingLoss(slotId, unionBannerAd, ((BannerPreloader.bsoAds.get(slotId)).get(event)));
                } else if ("tt".equals(((BannerPreloader.bsoAds.get(slotId)).get(event)).getAdInfo().source)) {
                    TtAdHandler.reportBiddingLoss(slotId, unionBannerAd, ((BannerPreloader.bsoAds.get(slotId)).get(event)));
                } else if ("ks".equals(((BannerPreloader.bsoAds.get(slotId)).get(event)).getAdInfo().source)) {
                    KsAdLoader.reportBiddingLoss(slotId, unionBannerAd, ((BannerPreloader.bsoAds.get(slotId)).get(event)));
                } else if ("ssp".equals(((BannerPreloader.bsoAds.get(slotId)).get(event)).getAdInfo().source)) {
                    DownloadSourceManager.reportBiddingLoss(slotId, unionBannerAd, ((BannerPreloader.bsoAds.get(slotId)).get(event)));
                } else if ("op".equals(((BannerPreloader.bsoAds.get(slotId)).get(event)).getAdInfo().source)) {
                    OpAdHandler.reportBiddingLoss(slotId, unionBannerAd, ((BannerPreloader.bsoAds.get(slotId)).get(event)));
                }
            }
        } catch (Exception e) {
            // The exception's message is read and discarded; nothing is logged or rethrown.
            e.getMessage();
        }
    }

    /**
     * Feed ads follow the same loss rule as banners but are read from AdCache.feedBiddingAds, and the
     * fifth platform here is noah rather than op.
     */
    public static void reportFeedLoss(final long slotId, final int event, final UnionFeedAd unionFeedAd) {
        // A slot missing from AdCache.feedBiddingAds, or an index past its end, throws and is
        // caught, so nothing is reported.
        try {
            if (AdSelector.BID_STATUS_READY != AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().bidStatus) {
                if ("gdt".equals(AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    GdtAdapter.reportBiddingLoss(slotId, unionFeedAd, (AdCache.feedBiddingAds.get(slotId)).get(event));
                } else if ("tt".equals(AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    TtAdHandler.reportBiddingLoss(slotId, unionFeedAd, (AdCache.feedBiddingAds.get(slotId)).get(event));
                } else if ("ks".equals(AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    KsAdLoader.reportBiddingLoss(slotId, unionFeedAd, (AdCache.feedBiddingAds.get(slotId)).get(event));
                } else if ("ssp".equals(AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    DownloadSourceManager.reportBiddingLoss(slotId, unionFeedAd, (AdCache.feedBiddingAds.get(slotId)).get(event));
                } else if ("noah".equals(AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    NoahAdapter.reportBiddingLoss(slotId, unionFeedAd, (AdCache.feedBiddingAds.get(slotId)).get(event));
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Full-screen losses read AdCache.biddingFullScreenAds and check gdt, tt, ks, ssp and smb, so
     * an op or noah entry gets no report here.
     */
    public static void reportFullScreenLoss(final long slotId, final int event, final UnionFullScreenVideoAd unionFullScreenVideoAd) {
        try {
            if (AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().bidStatus != AdSelector.BID_STATUS_READY) {
                if ("gdt".equals(AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().source)) {
                    GdtAdapter.reportBiddingLoss(slotId, unionFullScreenVideoAd, (AdCache.biddingFullScreenAds.get(slotId)).get(event));
                } else if ("tt".equals(AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().source)) {
                    TtAdHandler.reportBiddingLoss(slotId, unionFullScreenVideoAd, (AdCache.biddingFullScreenAds.get(slotId)).get(event));
                } else if ("ks".equals(AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().source)) {
                    KsAdLoader.reportBiddingLoss(slotId, unionFullScreenVideoAd, (AdCache.biddingFullScreenAds.get(slotId)).get(event));
                } else if ("ssp".equals(AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().source)) {
                    DownloadSourceManager.reportBiddingLoss(slotId, unionFullScreenVideoAd, (AdCache.biddingFullScreenAds.get(slotId)).get(event));
                } else if ("smb".equals(AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().source)) {
                    SmbAdHandler.reportBiddingLoss(slotId, unionFullScreenVideoAd, (AdCache.biddingFullScreenAds.get(slotId)).get(event));
                }
            } else {
                // The ready branch only reads the cpm and unitId and discards them, so a ready
                // entry has no side effect beyond a possible exception.
                AdCache.biddingFullScreenAds.get(slotId).get(event).getCpm();
                String posId = AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().unitId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Interaction losses read AdCache.interBiddingAds and route gdt, tt, ks, ssp and op; READY
     * entries and any other source are left alone.
     */
    public static void reportInteractionLoss(final long slotId, final int event, final UnionInteractionAd unionInteractionAd) {
        try {
            if (AdSelector.BID_STATUS_READY != AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().bidStatus) {
                if ("gdt".equals(AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    GdtAdapter.reportBiddingLoss(slotId, unionInteractionAd, (AdCache.interBiddingAds.get(slotId)).get(event));
                } else if ("tt".equals(AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    TtAdHandler.reportBiddingLoss(slotId, unionInteractionAd, (AdCache.interBiddingAds.get(slotId)).get(event));
                } else if ("ks".equals(AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    KsAdLoader.reportBiddingLoss(slotId, unionInteractionAd, (AdCache.interBiddingAds.get(slotId)).get(event));
                } else if ("ssp".equals(AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    DownloadSourceManager.reportBiddingLoss(slotId, unionInteractionAd, (AdCache.interBiddingAds.get(slotId)).get(event));
                } else if ("op".equals(AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().source)) {
                    OpAdHandler.reportBiddingLoss(slotId, unionInteractionAd, (AdCache.interBiddingAds.get(slotId)).get(event));
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reward losses check the widest platform set, gdt, tt, ks, ssp, op, noah and smb, against
     * AdCache.biddingRewardAds. As with full-screen ads, a READY entry has only its cpm and unitId
     * read.
     */
    public static void reportRewardLoss(final long slotId, final int event, final UnionRewardVideoAd unionRewardVideoAd) {
        try {
            if (AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().bidStatus != AdSelector.BID_STATUS_READY) {
                if ("gdt".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    GdtAdapter.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("tt".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    TtAdHandler.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("ks".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    KsAdLoader.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("ssp".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    DownloadSourceManager.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("op".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    OpAdHandler.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("noah".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    NoahAdapter.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                } else if ("smb".equals(AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().source)) {
                    SmbAdHandler.reportBiddingLoss(slotId, unionRewardVideoAd, (AdCache.biddingRewardAds.get(slotId)).get(event));
                }
            } else {
                AdCache.biddingRewardAds.get(slotId).get(event).getCpm();
                String posId = AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().unitId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports the win for entry 0 of the slot's banner bidding list, the entry the poll method
     * treats as the chosen bid; unionBannerAd is the price ad, which is the runner-up from the
     * sorted candidates. bidStatus is set to BID_STATUS_DEFAULT before any adapter call, so the
     * status changes even when the source matches no branch or the adapter throws.
     */
    public static void reportBannerWin(long slotId, UnionBannerAd unionBannerAd) {
        try {
            (BannerPreloader.bsoAds.get(slotId)).get(0).getAdInfo().bidStatus = AdSelector.BID_STATUS_DEFAULT;
            if ("gdt".equals(((BannerPreloader.bsoAds.get(slotId)).get(0)).getAdInfo().source)) {
                GdtAdapter.reportBiddingWin(slotId, (BannerPreloader.bsoAds.get(slotId)).get(0), unionBannerAd);
            } else if ("tt".equals(((BannerPreloader.bsoAds.get(slotId)).get(0)).getAdInfo().source)) {
                TtAdHandler.reportBiddingWin(slotId, (BannerPreloader.bsoAds.get(slotId)).get(0), unionBannerAd);
            } else if ("ks".equals(((BannerPreloader.bsoAds.get(slotId)).get(0)).getAdInfo().source)) {
                KsAdLoader.reportBiddingWin(slotId, (BannerPreloader.bsoAds.get(slotId)).get(0), unionBannerAd);
            } else if ("ssp".equals(((BannerPreloader.bsoAds.get(slotId)).get(0)).getAdInfo().source)) {
                DownloadSourceManager.reportBiddingWin(slotId, (BannerPreloader.bsoAds.get(slotId)).get(0), unionBannerAd);
            } else if ("op".equals(((BannerPreloader.bsoAds.get(slotId)).get(0)).getAdInfo().source)) {
                OpAdHandler.reportBiddingWin(slotId, (BannerPreloader.bsoAds.get(slotId)).get(0), unionBannerAd);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Feed wins go to entry 0 of AdCache.feedBiddingAds; noah takes the fifth branch instead of op.
     */
    public static void reportFeedWin(long slotId, UnionFeedAd unionFeedAd) {
        // An empty or missing feed list throws at get(0) before the status write, so in that case
        // no status changes and nothing is reported.
        try {
            (AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().bidStatus = AdSelector.BID_STATUS_DEFAULT;
            if ("gdt".equals((AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                GdtAdapter.reportBiddingWin(slotId, (AdCache.feedBiddingAds.get(slotId)).get(0), unionFeedAd);
            } else if ("tt".equals((AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                TtAdHandler.reportBiddingWin(slotId, (AdCache.feedBiddingAds.get(slotId)).get(0), unionFeedAd);
            } else if ("ks".equals((AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                KsAdLoader.reportBiddingWin(slotId, (AdCache.feedBiddingAds.get(slotId)).get(0), unionFeedAd);
            } else if ("ssp".equals((AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                DownloadSourceManager.reportBiddingWin(slotId, (AdCache.feedBiddingAds.get(slotId)).get(0), unionFeedAd);
            } else if ("noah".equals((AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                NoahAdapter.reportBiddingWin(slotId, (AdCache.feedBiddingAds.get(slotId)).get(0), unionFeedAd);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Interaction wins go to entry 0 of AdCache.interBiddingAds, with the same platform set as the
     * interaction loss handler.
     */
    public static void reportInteractionWin(long slotId, UnionInteractionAd unionInteractionAd) {
        // Same order as the other win handlers: the status reset comes first, then the adapter for
        // entry 0's source gets the win with the price ad.
        try {
            (AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().bidStatus = AdSelector.BID_STATUS_DEFAULT;
            if ("gdt".equals((AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                GdtAdapter.reportBiddingWin(slotId, (AdCache.interBiddingAds.get(slotId)).get(0), unionInteractionAd);
            } else if ("tt".equals((AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                TtAdHandler.reportBiddingWin(slotId, (AdCache.interBiddingAds.get(slotId)).get(0), unionInteractionAd);
            } else if ("ks".equals((AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                KsAdLoader.reportBiddingWin(slotId, (AdCache.interBiddingAds.get(slotId)).get(0), unionInteractionAd);
            } else if ("ssp".equals((AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                DownloadSourceManager.reportBiddingWin(slotId, (AdCache.interBiddingAds.get(slotId)).get(0), unionInteractionAd);
            } else if ("op".equals((AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().source)) {
                OpAdHandler.reportBiddingWin(slotId, (AdCache.interBiddingAds.get(slotId)).get(0), unionInteractionAd);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Keys of the maps returned by resolveFullScreenVideo and resolveRewardVideo; callers read the
     * winner under "win" and the price ad under "loss".
     */
    public static String WIN_KEY = "win";
    public static String LOSS_KEY = "loss";


    /**
     * Sends loss reports for the slot's feed bidding entries without choosing or removing an ad.
     * Candidates are gathered and sorted as in pollFeedAd, and the top one is passed as the ad
     * that won. Each entry still goes through reportFeedLoss, so READY entries and unknown sources
     * send nothing.
     */
    public static void reportFeedLosses(long slotId) {
        List<UnionFeedAd> beans = new ArrayList<>();
        try {
            beans.clear();
            // The bidding status update runs before the bidding list is copied into beans, so the
            // sort and the reports see the updated entries.
            if (AdSelector.hasValidFeedBiddingAd(slotId)) {
                AdSelector.updateFeedBiddingStatus(slotId);
                beans.addAll(AdCache.feedBiddingAds.get(slotId));
            }
            if (AdSelector.hasValidFeedAd(slotId)) {
                beans.addAll(AdCache.feedAds.get(slotId));
            }
            Collections.sort(beans, new ComparatorSort());
            if (beans.size() > 0) {
                if (AdCache.feedBiddingAds.containsKey(slotId) && AdCache.feedBiddingAds.get(slotId) != null && AdCache.feedBiddingAds.get(slotId).size() > 0) {
                    // The loop runs over the bidding list, not over beans, so waterfall ads in
                    // beans are never reported; with no candidates at all the loop is not reached.
                    for (int i = 0; i < AdCache.feedBiddingAds.get(slotId).size(); i++) {
                        String s1 = beans.get(0).getAdInfo().placementId;
                        String s2 = beans.get(0).getAdInfo().cpm;
                        reportFeedLoss(slotId, i, beans.get(0));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the banner to show for the slot, or null, and sends win or loss reports to the
     * banner bidding entries along the way. Bidding entries are never removed here; a waterfall
     * entry is removed only when the pick has rank "1".
     */
    public static UnionBannerAd pollBannerAd(long slotId) {

        List<UnionBannerAd> beans = new ArrayList<>();
        try {
            beans.clear();
            // Bidding entries are added before waterfall entries, and ComparatorSort then sets the
            // final order. An exception while gathering leaves beans with whatever was added so
            // far, and the second try still runs on it.
            if (AdSelector.hasValidBannerBiddingAd(slotId)) {
                AdSelector.updateBannerBiddingStatus(slotId);
                beans.addAll(BannerPreloader.bsoAds.get(slotId));
            }

            if (AdSelector.hasValidBannerAd(slotId)) {
                beans.addAll(BannerPreloader.wfAds.get(slotId));
            }
            Collections.sort(beans, new ComparatorSort());

        } catch (Exception e) {

        }

        try {
            if (beans.size() > 0) {
                // The price ad for a win is the runner-up: with sorted candidates [B, W], a win
                // for bidding ad B is reported with W; with a single candidate, the win is
                // reported with that same ad.
                UnionBannerAd loss=beans.get(0);
                if(beans.size()>=2){
                    loss=beans.get(1);
                }

                // Reports are sent only when the slot has bidding entries; otherwise control drops
                // past the catch to the fallback, which returns the top candidate with no report.
                if (BannerPreloader.bsoAds.containsKey(slotId) && BannerPreloader.bsoAds.get(slotId) != null && BannerPreloader.bsoAds.get(slotId).size() > 0) {

                    // A null waterfall list for the slot throws here and also ends in the
                    // fallback, which returns the top candidate without any report.
                    if (BannerPreloader.wfAds.get(slotId).size() != 0) {
                        for (int i = 0; i < BannerPreloader.bsoAds.get(slotId).size(); i++) {
                            // Index 0 gets a win only when the top candidate has rank "2".
                            // Otherwise index 0 is reported as having lost to the top candidate
                            // like every other index; for example, a rank "1" waterfall ad on top
                            // makes every bidding entry a loser.
                            if (i == 0 && "2".equals(beans.get(0).getAdInfo().rank)) {
                                reportBannerWin(slotId,loss);
                            } else {
                                reportBannerLoss(slotId, i, beans.get(0));
                            }
                        }


                    } else {
                        // With no waterfall ads, the bid must beat the ADX average cpm for the
                        // slot. Example: with an average of 5.0, bidding entry 0 at "6" wins; at
                        // "4" it loses, and any bid loses when the average is 0.
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        // A cpm string that does not parse throws NumberFormatException, caught
                        // below, and the fallback then returns the top candidate without further
                        // reports.
                        Double bidCpm = Double.parseDouble(BannerPreloader.bsoAds.get(slotId).get(0).getCpm());
                        if (bidCpm > avgCpm && avgCpm > 0) {
                            for (int i = 0; i < BannerPreloader.bsoAds.get(slotId).size(); i++) {
                                if(i==0){
                                    reportBannerWin(slotId, loss);
                                }else{
                                    // Here the other bidding entries lose to bidding entry 0, not
                                    // to the sorted top candidate used on the waterfall path.
                                    reportBannerLoss(slotId, i, BannerPreloader.bsoAds.get(slotId).get(0));
                                }

                            }
                        } else {
                            for (int i = 0; i < BannerPreloader.bsoAds.get(slotId).size(); i++) {
                                reportBannerLoss(slotId, i, BannerPreloader.bsoAds.get(slotId).get(0));

                            }
                            // Returns null even though bidding ads exist: a bid that fails the
                            // average check is not shown, and neither list is changed.
                            return null;
                        }

                    }

                    // A rank "1" pick takes the head of the waterfall list, so the next poll sees
                    // the following waterfall ad.
                    if ("1".equals(beans.get(0).getAdInfo().rank)) {
                        if (BannerPreloader.wfAds.containsKey(slotId) && BannerPreloader.wfAds.get(slotId) != null && BannerPreloader.wfAds.get(slotId).size() > 0) {
                            BannerPreloader.wfAds.get(slotId).remove(0);
                        }
                    }
                    return beans.get(0);
                }
            }
        } catch (Exception e) {
        }

        // Fallback for a slot with no bidding entries, or after an exception: the same rank "1"
        // removal applies, and the top candidate is returned with no further reports.
        if (beans.size() > 0) {
            if ("1".equals(beans.get(0).getAdInfo().rank)) {
                if (BannerPreloader.wfAds.containsKey(slotId) && BannerPreloader.wfAds.get(slotId) != null && BannerPreloader.wfAds.get(slotId).size() > 0) {
                    BannerPreloader.wfAds.get(slotId).remove(0);
                }
            }
        }
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Feed version of pollBannerAd over AdCache.feedBiddingAds and AdCache.feedAds. Gathering and
     * reporting share one try here, so an exception at any step skips straight to the fallback.
     */
    public static UnionFeedAd pollFeedAd(long slotId) {
        List<UnionFeedAd> beans = new ArrayList<>();
        try {
            beans.clear();
            if (AdSelector.hasValidFeedBiddingAd(slotId)) {
                AdSelector.updateFeedBiddingStatus(slotId);
                beans.addAll(AdCache.feedBiddingAds.get(slotId));
            }

            if (AdSelector.hasValidFeedAd(slotId)) {
                beans.addAll(AdCache.feedAds.get(slotId));
            }
            Collections.sort(beans, new ComparatorSort());
            // These size reads need both caches to hold a list for the slot. If either one has no
            // list, the read throws, and the fallback returns the top candidate with no win or
            // loss report.
            int bidDataSize = AdCache.feedBiddingAds.get(slotId).size();
            int waterfallDataSize = AdCache.feedAds.get(slotId).size();
            if (beans.size() > 0) {
                // As for banners, the runner-up is the price carried by a win, and a lone
                // candidate is its own price.
                UnionFeedAd loss= beans.get(0);
                if(beans.size()>=2){
                    loss= beans.get(1);
                }
                if (AdCache.feedBiddingAds.containsKey(slotId) && AdCache.feedBiddingAds.get(slotId) != null && AdCache.feedBiddingAds.get(slotId).size() > 0) {

                    // A waterfall list that is present but empty takes the average-cpm gate below
                    // instead of the rank test.
                    if (AdCache.feedAds.get(slotId).size() != 0) {

                        for (int i = 0; i < AdCache.feedBiddingAds.get(slotId).size(); i++) {
                            // A "noah" source at the top also takes the win path, at index 0 only.
                            if (i == 0 && ("2".equals(beans.get(0).getAdInfo().rank)||"noah".equals(beans.get(0).getAdInfo().source))) {
                                reportFeedWin(slotId,loss);
                            } else {
                                reportFeedLoss(slotId, i, beans.get(0));
                            }
                        }


                    } else {
                        // Same average-cpm gate as for banners, applied to feed bidding entry 0:
                        // the bid wins only when it is above a positive average.
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        Double bidCpm = Double.parseDouble(AdCache.feedBiddingAds.get(slotId).get(0).getCpm());
                        if (bidCpm > avgCpm && avgCpm > 0) {
                            for (int i = 0; i < AdCache.feedBiddingAds.get(slotId).size(); i++) {
                                if(i==0){
                                    reportFeedWin(slotId, loss);
                                }else{
                                    reportFeedLoss(slotId, i, AdCache.feedBiddingAds.get(slotId).get(0));
                                }
                            }
                        } else {
                            for (int i = 0; i < AdCache.feedBiddingAds.get(slotId).size(); i++) {
                                reportFeedLoss(slotId, i, AdCache.feedBiddingAds.get(slotId).get(0));

                            }
                            // A feed bid that fails the gate is reported lost to bidding entry 0
                            // itself, and no ad is returned.
                            return null;
                        }
                    }
                    // Only a rank "1" pick removes the head of AdCache.feedAds; a bidding pick
                    // leaves both lists as they are.
                    if ("1".equals(beans.get(0).getAdInfo().rank)) {
                        if (AdCache.feedAds.containsKey(slotId) && AdCache.feedAds.get(slotId) != null && AdCache.feedAds.get(slotId).size() > 0) {
                            AdCache.feedAds.get(slotId).remove(0);
                        }

                    }
                    return beans.get(0);
                }
            }
        } catch (Exception e) {

        }
        // Reached with no bidding entries or after an exception; the waterfall head is still
        // removed for a rank "1" pick before it is returned.
        if (beans.size() > 0) {
            if ("1".equals(beans.get(0).getAdInfo().rank)) {
                if (AdCache.feedAds.containsKey(slotId) && AdCache.feedAds.get(slotId) != null && AdCache.feedAds.get(slotId).size() > 0) {
                    AdCache.feedAds.get(slotId).remove(0);
                }

            }
        }
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }


    /**
     * Interaction version of pollBannerAd over AdCache.interBiddingAds and AdCache.interactionAds,
     * with the same two tries, rank tests and average-cpm gate.
     */
    public static UnionInteractionAd pollInteractionAd(long slotId) {
        List<UnionInteractionAd> beans = new ArrayList<>();
        try {
            beans.clear();
            // The bidding status update runs only when a valid bidding ad exists, and before its
            // list is copied.
            if (AdSelector.hasValidInterBiddingAd(slotId)) {
                AdSelector.updateInterBiddingStatus(slotId);
                beans.addAll(AdCache.interBiddingAds.get(slotId));
            }

            if (AdSelector.hasValidInteractionAd(slotId)) {
                beans.addAll(AdCache.interactionAds.get(slotId));
            }
            Collections.sort(beans, new ComparatorSort());

        } catch (Exception e) {

        }

        try {
            if (beans.size() > 0) {
                UnionInteractionAd loss=beans.get(0);
                if(beans.size()>=2){
                    loss=beans.get(1);
                }

                if (AdCache.interBiddingAds.containsKey(slotId) && AdCache.interBiddingAds.get(slotId) != null && AdCache.interBiddingAds.get(slotId).size() > 0) {

                    // A null interaction waterfall list throws here, and the fallback then returns
                    // the top candidate without any report.
                    if (AdCache.interactionAds.get(slotId).size() != 0) {
                        for (int i = 0; i < AdCache.interBiddingAds.get(slotId).size(); i++) {
                            if (i == 0 && "2".equals(beans.get(0).getAdInfo().rank)) {
                                reportInteractionWin(slotId, loss);
                            } else {
                                reportInteractionLoss(slotId, i, beans.get(0));
                            }
                        }


                    } else {
                        // With no waterfall ads, bidding entry 0 must beat a positive ADX average
                        // cpm, or every entry is reported lost and null is returned.
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        Double bidCpm = Double.parseDouble(AdCache.interBiddingAds.get(slotId).get(0).getCpm());
                        if (bidCpm > avgCpm && avgCpm > 0) {
                            for (int i = 0; i < AdCache.interBiddingAds.get(slotId).size(); i++) {
                                if(i==0){
                                    reportInteractionWin(slotId, loss);
                                }else{
                                    reportInteractionLoss(slotId, i, AdCache.interBiddingAds.get(slotId).get(0));
                                }
                            }
                        } else {
                            for (int i = 0; i < AdCache.interBiddingAds.get(slotId).size(); i++) {
                                reportInteractionLoss(slotId, i, AdCache.interBiddingAds.get(slotId).get(0));

                            }
                            return null;
                        }

                    }

                    // A rank "1" pick removes the head of AdCache.interactionAds so it is not
                    // shown twice.
                    if ("1".equals(beans.get(0).getAdInfo().rank)) {
                        if (AdCache.interactionAds.containsKey(slotId) && AdCache.interactionAds.get(slotId) != null && AdCache.interactionAds.get(slotId).size() > 0) {
                            AdCache.interactionAds.get(slotId).remove(0);
                        }
                    }
                    return beans.get(0);
                }
            }
        } catch (Exception e) {
        }

        // Fallback after an exception or when there are no bidding entries: the rank "1" removal
        // applies and the top candidate is returned unreported.
        if (beans.size() > 0) {
            if ("1".equals(beans.get(0).getAdInfo().rank)) {
                if (AdCache.interactionAds.containsKey(slotId) && AdCache.interactionAds.get(slotId) != null && AdCache.interactionAds.get(slotId).size() > 0) {
                    AdCache.interactionAds.get(slotId).remove(0);
                }
            }
        }
        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the splash ad to show, or null whenever isTimeOut is set. Unlike the other poll
     * methods, no bidding status update runs first, and reports go to every splash bidding entry
     * with no READY check. After a normal pick, the bidding list is cleared.
     */
    public static UnionSplashAd pollSplashAd(long slotId, boolean isTimeOut) {

        List<UnionSplashAd> beans = new ArrayList<>();
        try {
            // The same sort as the other poll methods orders the bidding and waterfall splash ads
            // together.
            if (AdSelector.hasValidSplashBiddingAd(slotId)) {
                beans.addAll(AdCache.splashBiddingCache.get(slotId));
            }

            if (AdSelector.hasValidSplashAd(slotId)) {
                beans.addAll(AdCache.splashCache.get(slotId));
            }
            Collections.sort(beans, new ComparatorSort());
        } catch (Exception e) {

        }

        try {
            // On timeout, no ad is returned. With no candidates, beans.get(0) throws, and the
            // catch leads to the final return of null.
            if (isTimeOut) {
                // With exactly one candidate, the loss price reported to bidders is that same ad's
                // raised cpm, restored once reported; with two or more, the top-ranked ad is used
                // as the price, unchanged.
                UnionSplashAd loss = beans.get(0);
                // The original cpm string is kept so it can be written back after the reports.
                String cpm = loss.getAdInfo().cpm;
                // Example: a lone candidate at cpm "2" is reported as "2.6" and is set back to "2"
                // after the loop.
                if (beans.size() == 1) {
                    // 只有一个广告时，把它的cpm提高到1.3倍再上报
                    double v = Double.parseDouble(loss.getAdInfo().cpm) * 1.3;
                    loss.getAdInfo().cpm = v + "";
                }
                // The null check in the loop condition ends the loop when the slot has no bidding
                // list. Every entry is told it lost to the price ad, whatever its status, if its
                // source is one of the seven platforms.
                for (int i = 0; AdCache.splashBiddingCache.get(slotId) != null && i < AdCache.splashBiddingCache.get(slotId).size(); i++) {
                    if ("gdt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        GdtAdapter.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("tt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        TtAdHandler.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("ks".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        KsAdLoader.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("ssp".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        DownloadSourceManager.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("op".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        OpAdHandler.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("noah".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        NoahAdapter.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    } else if ("smb".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                        SmbAdHandler.reportBiddingLoss(slotId, loss, AdCache.splashBiddingCache.get(slotId).get(i));
                    }
                }
                loss.getAdInfo().cpm = cpm;

                // A timed-out poll keeps the splash caches as they are and shows nothing.
                return null;
            }

            if (beans.size() > 0) {
                UnionSplashAd loss= beans.get(0);
                if(beans.size()>=2){
                    loss= beans.get(1);
                }

                // Index 0 of the bidding cache wins only when the sorted top candidate has rank
                // "2", and its win carries the runner-up as price. All other entries, and index 0
                // when the top is not rank "2", are reported as having lost to the top candidate.
                for (int i = 0; AdCache.splashBiddingCache.get(slotId) != null && i < AdCache.splashBiddingCache.get(slotId).size(); i++) {
                    if (i == 0 && "2".equals(beans.get(0).getAdInfo().rank)) {
                        if ("gdt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            GdtAdapter.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        } else if ("tt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            TtAdHandler.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        } else if ("ks".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            KsAdLoader.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        } else if ("ssp".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            DownloadSourceManager.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        } else if ("op".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            OpAdHandler.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        } else if ("noah".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            NoahAdapter.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        }else if ("smb".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            SmbAdHandler.reportBiddingWin(slotId, AdCache.splashBiddingCache.get(slotId).get(i), loss);
                        }
                    } else {
                        if ("gdt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            GdtAdapter.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        } else if ("tt".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            TtAdHandler.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        } else if ("ks".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            KsAdLoader.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        } else if ("ssp".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            DownloadSourceManager.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        } else if ("op".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            OpAdHandler.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        } else if ("noah".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            NoahAdapter.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        }else if ("smb".equals(AdCache.splashBiddingCache.get(slotId).get(i).getAdInfo().source)) {
                            SmbAdHandler.reportBiddingLoss(slotId, beans.get(0), AdCache.splashBiddingCache.get(slotId).get(i));
                        }
                    }

                }

                // Clearing the bidding list after the reports means each splash bid is reported
                // once and cannot be picked by a later poll.
                if (AdCache.splashBiddingCache.containsKey(slotId)) {
                    AdCache.splashBiddingCache.get(slotId).clear();
                }
                // A rank "1" pick also removes the head of the splash waterfall list.
                if ("1".equals(beans.get(0).getAdInfo().rank)) {
                    if (AdCache.splashCache.containsKey(slotId) && AdCache.splashCache.get(slotId) != null && AdCache.splashCache.get(slotId).size() > 0) {
                        AdCache.splashCache.get(slotId).remove(0);
                    }
                }
                return beans.get(0);
            }
        } catch (Exception e) {
        }

        // Reached only after an exception or with no candidates; a timed-out poll still returns
        // null here.
        if (beans.size() > 0&&!isTimeOut) {

                return beans.get(0);

        }
            return null;



    }


    //全屏视频
    public static Map<String, UnionFullScreenVideoAd> resolveFullScreenVideo(long slotId, UnionFullScreenVideoAd waterfallAd) {
        // Decides between the best full-screen bidding ad and the caller's waterfall ad, and
        // returns the winner under WIN_KEY. When bidding wins, it also returns under LOSS_KEY the
        // ad whose price the winner beat. It acts only when a valid bidding ad exists. No win
        // report is sent from here; the map is the caller's only result.
        Map<String, UnionFullScreenVideoAd> map = new HashMap<>();
        try {
            if (AdSelector.hasValidFullScreenBiddingAd(slotId)) {
                AdSelector.updateFullScreenBiddingStatus(slotId);
                // Bidding wins when entry 0's cpm is above the waterfall ad's cpm. The price ad is
                // bidding entry 1 when it also beats the waterfall ad, and the waterfall ad
                // otherwise: with waterfall 5 and bids [9, 7], the loss ad is the 7 bid; with bids
                // [9, 3], it is the waterfall ad.
                if (waterfallAd != null && AdCache.biddingFullScreenAds.get(slotId).get(0) != null && Double.parseDouble(AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo().cpm) > Double.parseDouble(waterfallAd.getAdInfo().cpm)) {
                    double loseAdCpm = Double.parseDouble(waterfallAd.getAdInfo().cpm);
                    UnionFullScreenVideoAd lossAd = AdCache.biddingFullScreenAds.get(slotId).size() >= 2 && loseAdCpm < Double.parseDouble(AdCache.biddingFullScreenAds.get(slotId).get(1).getAdInfo().cpm) ? AdCache.biddingFullScreenAds.get(slotId).get(1) : waterfallAd;
                    // Entry 0 is skipped, and each other entry is reported lost to entry 0 through
                    // reportFullScreenLoss, which passes over READY entries.
                    for (int i = 0; i < AdCache.biddingFullScreenAds.get(slotId).size(); i++) {
                        if (AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo() != null) {
                            if (i == 0) {
                                continue;
                            }

                            reportFullScreenLoss(slotId, i, AdCache.biddingFullScreenAds.get(slotId).get(0));

                        }
                    }

                    // rank "2" on the returned winner is the value the poll methods test on index
                    // 0 to send a win.
                    AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo().rank = "2";
                    map.put(WIN_KEY, AdCache.biddingFullScreenAds.get(slotId).get(0));

                    map.put(LOSS_KEY, lossAd);

                    return map;
                } else {
                    // Reached when there is no waterfall ad, or when the bid does not beat it; the
                    // ADX average cpm is read in both cases.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    String s = AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo().cpm;
                    // This path requires no waterfall ad at all. The bid must beat a positive
                    // average cpm, and lossAd can then be null because waterfallAd is null.
                    if (waterfallAd == null && AdCache.biddingFullScreenAds.get(slotId).get(0) != null && Double.parseDouble(AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo().cpm) > avgCpm && avgCpm > 0) {
                        double loseAdCpm = avgCpm;
                        // With no waterfall ad, bidding entry 1 becomes the price only if its cpm
                        // is above the average. Example: average 4 and bids [9, 6] give the 6 bid;
                        // bids [9, 2] leave lossAd null.
                        UnionFullScreenVideoAd lossAd = AdCache.biddingFullScreenAds.get(slotId).size() >= 2 && loseAdCpm < Double.parseDouble(AdCache.biddingFullScreenAds.get(slotId).get(1).getAdInfo().cpm) ? AdCache.biddingFullScreenAds.get(slotId).get(1) : waterfallAd;
                        for (int i = 0; i < AdCache.biddingFullScreenAds.get(slotId).size(); i++) {
                            if (i == 0) {
                                continue;
                            } else {
                                reportFullScreenLoss(slotId, i, AdCache.biddingFullScreenAds.get(slotId).get(0));
                            }

                        }

                        AdCache.biddingFullScreenAds.get(slotId).get(0).getAdInfo().rank = "2";

                        map.put(WIN_KEY, AdCache.biddingFullScreenAds.get(slotId).get(0));
                        map.put(LOSS_KEY, lossAd);

                        return map;
                    } else {
                        // Bidding loses: every entry, including 0, is reported lost to the
                        // waterfall ad, which is null when there was none. Control then continues
                        // to the default map.
                        for (int i = 0; i < AdCache.biddingFullScreenAds.get(slotId).size(); i++) {

                            reportFullScreenLoss(slotId, i, waterfallAd);
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
        // Every non-winning path, including exceptions, returns a map whose only key is WIN_KEY,
        // holding the caller's waterfall ad (possibly null); there is no LOSS_KEY entry.
        map.put(WIN_KEY, waterfallAd);
        return map;
    }

    /**
     * Reward-video version of the same decision, with two extra steps: freshly loaded bids are
     * merged in first, and a waterfall ad whose getCpm() is "1" is weighed against the ADX lowest
     * cpm instead of its own price. A winning bidding entry is marked BID_STATUS_WON and given the
     * slotId before it is returned.
     */
    public static Map<String, UnionRewardVideoAd> resolveRewardVideo(long slotId, UnionRewardVideoAd waterfallAd) {
        Map<String, UnionRewardVideoAd> map = new HashMap<>();
        try {
            if (AdSelector.hasValidBidAdForSlot(slotId)) {
                //重新合并一下广告
                if (AdCache.newBiddingRewardAds.containsKey(slotId) && AdCache.newBiddingRewardAds.get(slotId) != null && AdCache.newBiddingRewardAds.get(slotId).size() > 0) {
                    // The new bids are copied into a fresh list, which is appended to the slot's
                    // bidding list or installed as that list. The list is then resorted and the
                    // source list cleared, so the same bids are not merged again on the next call.
                    List<UnionRewardVideoAd> beans = new ArrayList<>(AdCache.newBiddingRewardAds.get(slotId));
                    if (AdCache.biddingRewardAds.containsKey(slotId) && AdCache.biddingRewardAds.get(slotId) != null) {
                        AdCache.biddingRewardAds.get(slotId).addAll(beans);
                    } else {
                        AdCache.biddingRewardAds.put(slotId, beans);
                    }
                   Collections.sort(AdCache.biddingRewardAds.get(slotId), new ComparatorSort());
                    AdCache.newBiddingRewardAds.get(slotId).clear();
                }


                // Runs after the merge, so it sees the combined and resorted list.
                AdSelector.updateBiddingWinStatus(slotId);
                // A slot with no bidding list after the merge throws on get(0); the catch then
                // leads to the default map holding the waterfall ad.
                if (waterfallAd != null && AdCache.biddingRewardAds.get(slotId).get(0) != null && Double.parseDouble(AdCache.biddingRewardAds.get(slotId).get(0).getCpm()) > Double.parseDouble(waterfallAd.getAdInfo().cpm)) {
                    boolean bidWins = true;
                    double loseAdCpm = Double.parseDouble(waterfallAd.getAdInfo().cpm);
                    // A waterfall getCpm() of exactly "1" swaps in a price floor. With a lowest
                    // cpm of 3, a bid at 5 wins against floor 3; a bid at 2, or a lowest cpm of 1
                    // or less, makes bidding lose. The string must equal "1", so "1.0" takes the
                    // normal path.
                    if ("1".equals(waterfallAd.getCpm())) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(slotId);
                        if (lowestCpm > 1) {
                            Double bidCpm = Double.parseDouble(AdCache.biddingRewardAds.get(slotId).get(0).getCpm());
                            if (bidCpm > lowestCpm) {
                                loseAdCpm = lowestCpm;
                                bidWins = true;
                            } else {
                                bidWins = false;
                            }
                        } else {
                            bidWins = false;
                        }
                    }
                    // The runner-up bid becomes the price only if it beats loseAdCpm, which may
                    // now be the lowest cpm rather than the waterfall price.
                    UnionRewardVideoAd lossAd = AdCache.biddingRewardAds.get(slotId).size() >= 2 && loseAdCpm < Double.parseDouble(AdCache.biddingRewardAds.get(slotId).get(1).getAdInfo().cpm) ? AdCache.biddingRewardAds.get(slotId).get(1) : waterfallAd;
                    if (bidWins) {
                        for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {
                            if (AdCache.biddingRewardAds.get(slotId).get(0).getAdInfo() != null) {
                                if (i == 0) {
                                    // Only the winner gets BID_STATUS_WON and the slot id; the
                                    // other entries go through reportRewardLoss, priced at the
                                    // winner.
                                    AdCache.biddingRewardAds.get(slotId).get(0).getAdInfo().bidStatus = AdSelector.BID_STATUS_WON;
                                    AdCache.biddingRewardAds.get(slotId).get(0).getAdInfo().slotId = slotId;
                                    continue;
                                }

                                reportRewardLoss(slotId, i, AdCache.biddingRewardAds.get(slotId).get(0));

                            }

                        }

                        AdCache.biddingRewardAds.get(slotId).get(0).getAdInfo().rank = "2";

                        map.put(WIN_KEY, AdCache.biddingRewardAds.get(slotId).get(0));

                        map.put(LOSS_KEY, lossAd);

                        return map;
                    } else {
                        // Bidding failed the floor check: every entry, including 0, loses to the
                        // waterfall ad, and the default map returns that ad.
                        for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {
                            reportRewardLoss(slotId, i, waterfallAd);

                        }
                    }
                } else {
                    // No waterfall ad, or a bid not above it. A bid wins here only when there is
                    // no waterfall ad and it beats a positive ADX average; LOSS_KEY then holds
                    // null.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    if (waterfallAd == null && AdCache.biddingRewardAds.get(slotId).get(0) != null && Double.parseDouble(AdCache.biddingRewardAds.get(slotId).get(0).getCpm()) > avgCpm && avgCpm > 0) {
                        for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {

                            if (i == 0) {
                                continue;
                            } else {
                                reportRewardLoss(slotId, i, AdCache.biddingRewardAds.get(slotId).get(0));
                            }

                        }

                        AdCache.biddingRewardAds.get(slotId).get(0).getAdInfo().rank = "2";


                        map.put(WIN_KEY, AdCache.biddingRewardAds.get(slotId).get(0));
                        map.put(LOSS_KEY, waterfallAd);

                        return map;
                    } else {
                        // Every entry, including 0, is reported lost to the waterfall ad; with no
                        // waterfall ad, that price is null.
                        for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {
                            reportRewardLoss(slotId, i, waterfallAd);


                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Default result: WIN_KEY alone, mapped to the waterfall ad, which is null when the caller
        // passed none.
        map.put(WIN_KEY, waterfallAd);
        return map;
    }

}
