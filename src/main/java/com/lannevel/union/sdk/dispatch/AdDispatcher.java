package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.OpAdHandler;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.banner.BannerPreloader;

public final class AdDispatcher {

    /**
     * Reports a bidding loss for the banner at position event of slotId when that entry is not in
     * the ready state; a ready entry is left alone. The platform string picks the adapter, and an
     * unlisted platform reports nothing.
     */
    public static void handleBannerEvent(final long slotId, final int event, final UnionBannerAd unionBannerAd) {
        try {
            // A missing slot, an out-of-range event index or a null ad info throws here and is
            // swallowed by the catch, so a bad index silently reports nothing.
            if (AdSelector.BID_STATUS_READY != BannerPreloader.bsoAds.get(slotId).get(event).getAdInfo().retryCount) {
                // Banner entries come from BannerPreloader.bsoAds, not AdCache, and banner loss
                // handles gdt, tt, ks, ssp and op only.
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
            // The message is read and dropped, so any failure in lookup or in the adapter call
            // ends the method with no report.
            e.getMessage();
        }
    }

    /**
     * Feed ads follow the same loss rule as banners but are read from AdCache.feedBiddingAds, and the
     * fifth platform here is noah rather than op.
     */
    public static void handleFeedEvent(final long slotId, final int event, final UnionFeedAd unionFeedAd) {
        try {
            if (AdSelector.BID_STATUS_READY != AdCache.feedBiddingAds.get(slotId).get(event).getAdInfo().retryCount) {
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
     * Full-screen video loss covers gdt, tt, ks, ssp and smb; an op or noah entry reports nothing
     * here.
     */
    public static void handleFullScreenEvent(final long slotId, final int event, final UnionFullScreenVideoAd unionFullScreenVideoAd) {
        try {
            // The comparison order is reversed from the banner and feed handlers, but the test is
            // the same: only entries whose status differs from statusReady are reported.
            if (AdCache.biddingFullScreenAds.get(slotId).get(event).getAdInfo().retryCount != AdSelector.BID_STATUS_READY) {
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
     * Interaction ads use the same platform set as banners: gdt, tt, ks, ssp and op.
     */
    public static void handleInteractionEvent(final long slotId, final int event, final UnionInteractionAd unionInteractionAd) {
        try {
            if (AdSelector.BID_STATUS_READY != AdCache.interBiddingAds.get(slotId).get(event).getAdInfo().retryCount) {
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
     * Reward video accepts the widest platform set, seven in all: gdt, tt, ks, ssp, op, noah and
     * smb.
     */
    public static void handleRewardEvent(final long slotId, final int event, final UnionRewardVideoAd unionRewardVideoAd) {
        try {
            // Only non-ready entries are reported as losses; the list is indexed by event, so
            // event must be a valid position in the slot's list.
            if (AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().retryCount != AdSelector.BID_STATUS_READY) {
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
                // As in the full-screen handler, the ready branch reads values without using them.
                AdCache.biddingRewardAds.get(slotId).get(event).getCpm();
                String posId = AdCache.biddingRewardAds.get(slotId).get(event).getAdInfo().unitId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Treats entry 0 of the slot's banner list as the winner: its status is reset to statusDefault
     * first, then the win is reported to the adapter that matches its platform.
     */
    public static void startBannerLoad(long slotId, UnionBannerAd unionBannerAd) {
        try {
            (BannerPreloader.bsoAds.get(slotId)).get(0).getAdInfo().retryCount = AdSelector.BID_STATUS_DEFAULT;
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
    public static void startFeedLoad(long slotId, UnionFeedAd unionFeedAd) {
        try {
            (AdCache.feedBiddingAds.get(slotId)).get(0).getAdInfo().retryCount = AdSelector.BID_STATUS_DEFAULT;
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
    public static void startInteractionLoad(long slotId, UnionInteractionAd unionInteractionAd) {
        try {
            (AdCache.interBiddingAds.get(slotId)).get(0).getAdInfo().retryCount = AdSelector.BID_STATUS_DEFAULT;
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
}
