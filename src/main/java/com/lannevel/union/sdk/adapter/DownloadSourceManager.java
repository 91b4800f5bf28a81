/*
 * Each load method reports the slot, builds the network's SDK object and the wrapper that will
 * carry it, and registers an anonymous listener whose fields hold per-ad state such as the show
 * time and whether the first click was reported. On success the listener fills the payload through
 * fill or feedFill and passes the wrapper on through loaded, feedsLoaded or the caller's listener.
 * Each SDK-reported failure, and each empty feed or template result, goes to OpAdHandler.failed.
 * Show, click and close callbacks share helpers, and the first click on an app ad stores its
 * payload in the package cache that removeAdInfo later consumes. Bidding results flow from
 * reportBiddingWin or reportBiddingLoss through notifyBidding, which prices the rival and lets
 * send pick the SDK object inside the wrapper.
 */
package com.lannevel.union.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.dispatch.MaterialChecker;
import com.lannevel.union.sdk.dispatch.ValidityChecker;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The Baidu ("ssp") network's adapter: loads its ads for the waterfalls and strategies, wraps them,
 * reports their events and sends its bidding notices (prices in fen, Baidu's unit). It also keeps
 * the ads whose app may get installed (shown in scene 3, or clicked to download), per package, for
 * the attribution of the install.
 */
public final class DownloadSourceManager {

    /**
     * Error code handed to OpAdHandler.failed when a feed or template load succeeds with no usable
     * ad.
     */
    private static final int NO_DATA = -1;
    private static final String NO_DATA_MSG = "ssp: the load returned no ad";

    /**
     * Maps a package name to the last ad recorded for it, so a second ad for the same package
     * replaces the first. The map stays null until init; while it is null, recording is skipped
     * and removeAdInfo finds nothing.
     */
    private static WeakHashMap<String, AdPayload> adInfoCache;

    /** Starts the attribution cache: ads are recorded from then on. */
    public static void init() {
        // Calling init again keeps the existing map and its entries.
        if (adInfoCache == null) {
            adInfoCache = new WeakHashMap<>();
        }
    }

    /** Remembers the ad a scene-3 impression showed, for the attribution of its app's install. */
    public static void recordAd(AdPayload adInfo) {
        // Ads without a package name could not be matched to an install later, so they are not
        // stored.
        if (adInfoCache != null && adInfo != null && !TextUtils.isEmpty(adInfo.packageName)) {
            adInfoCache.put(adInfo.packageName, adInfo);
        }
    }

    /** An installed package: its recorded ad is reported as installed (with type) and dropped; false when none. */
    public static boolean removeAdInfo(String packageName, int type) {
        // Removing the entry means a second call for the same package returns false and reports
        // nothing, so each recorded ad is reported installed at most once.
        AdPayload adInfo = adInfoCache == null ? null : adInfoCache.remove(packageName);
        if (adInfo != null) {
            AdEventReporter.reportInstalledWithType(adInfo, type);
            return true;
        }
        return false;
    }

    public static void loadNativeFeed(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                      final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        // The slot is reported as requested from this network before the SDK load starts.
        AdEventReporter.reportRealSlot(slot, "ssp");
        new BaiduNativeManager(context(), slot.getUnitId()).loadFeedAd(new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> ads) {
                List<UnionFeedAd> feedAds = new ArrayList<>();
                // Each response gets its own payload, and feedFill reports its fill one ad at a
                // time, before the whole list reaches the listener.
                for (NativeResponse ad : ads) {
                    feedAds.add(new FeedAdImpl(ad, feedFill(AdPayload.fromSspNativeResponse(slot.getSlotId(),
                            slot.getUnitId(), ad), slot, origin, ad.getECPMLevel())));
                }
                feedsLoaded(slot, listener, strategy, isBidding, feedAds);
            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                // Failure path shared by the waterfall loads: the slot, strategy and bidding flag
                // go to OpAdHandler.failed, with the listener's error callback deferred in a
                // lambda (null when there is no listener).
                OpAdHandler.failed(slot, strategy, isBidding, "ssp", errorCode, message,
                        listener == null ? null : () -> listener.onError(errorCode, message));
            }
        });
    }

    public static void loadExpressFeed(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                       final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "ssp");
        new BaiduNativeManager(context(), slot.getUnitId()).loadExpressAd(new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> ads) {
                List<UnionFeedAd> feedAds = new ArrayList<>();
                for (ExpressResponse ad : ads) {
                    // The wrapper is built first so the interaction listener registered next can
                    // reach its payload and host listener.
                    final FeedAdImpl feedAd = new FeedAdImpl(ad, feedFill(AdPayload.fromSspExpressResponse(
                            slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPMLevel()));
                    ad.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                        // Each express ad gets its own listener, so this flag lets only that ad's
                        // first click start the download and record the ad.
                        private boolean clickReported;

                        @Override
                        public void onAdExposed() {
                            if (feedAd.getInteractionListener() != null) {
                                feedAd.getInteractionListener().onAdShow(null);
                            }
                            // Outside bidding the show is reported at exposure; the impression is
                            // reported in both modes.
                            if (!isBidding) {
                                AdEventReporter.reportAdShow(feedAd.getAdInfo());
                            }
                            AdEventReporter.reportAdImpress(feedAd.getAdInfo());
                            // Each exposure starts a preload of the slot's feed waterfall.
                            AdCache.getInstance().preloadFeedWf(slot);
                        }

                        @Override
                        public void onAdClick() {
                            if (feedAd.getInteractionListener() != null) {
                                feedAd.getInteractionListener().onAdClick(null);
                            }
                            clickReported = clicked(feedAd.getAdInfo(), clickReported);
                        }
                    });
                    feedAds.add(feedAd);
                }
                feedsLoaded(slot, listener, strategy, isBidding, feedAds);
            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "ssp", errorCode, message,
                        listener == null ? null : () -> listener.onError(errorCode, message));
            }
        });
    }

    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "ssp");
        final ExpressInterstitialAd ad = new ExpressInterstitialAd(context(), slot.getUnitId());
        // One listener serves the whole life of this interstitial, so its fields carry the
        // wrapper, the exposure time and the click flag between callbacks.
        ad.setLoadListener(new ExpressInterstitialAd.ExpressInterstitialListener() {
            private InteractionAdImpl interactionAd;
            private long shownAt;
            private boolean clickReported;

            @Override
            public void onADLoaded() {
                // The payload is built only when the load succeeds, from the SDK object that just
                // loaded.
                AdPayload payload = fill(AdPayload.fromSspInterstitial(slot.getSlotId(), slot.getUnitId(), ad),
                        slot, origin, ad.getECPMLevel());
                interactionAd = new InteractionAdImpl(ad, payload);
                AdEventReporter.reportFill(payload);
                // Zeroed after the fill report, so later reports on this payload see 0 instead of
                // the load duration that fill computed.
                payload.createTime = 0;
                if (!isBidding) {
                    AdEventReporter.reportAdShow(payload);
                }
                if (listener != null) {
                    // The listener receives a list holding just this one interstitial.
                    List<UnionInteractionAd> ads = new ArrayList<>();
                    ads.add(interactionAd);
                    listener.onLoad(ads);
                }
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "ssp", errorCode, message,
                        listener == null ? null : () -> listener.onError(errorCode, message));
            }

            @Override
            public void onADExposed() {
                // Stored for onAdClose, which reports the exposure as the time between this call
                // and the close.
                shownAt = System.currentTimeMillis();
                AdEventReporter.reportAdImpress(interactionAd.getAdInfo());
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onAdClick() {
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onAdClick(null);
                }
                clickReported = clicked(interactionAd.getAdInfo(), clickReported);
            }

            @Override
            public void onAdClose() {
                if (interactionAd.getInteractionListener() != null) {
                    interactionAd.getInteractionListener().onAdClose();
                }
                AdEventReporter.reportExposure(interactionAd.getAdInfo(), System.currentTimeMillis() - shownAt);
                AdEventReporter.reportAdClose(interactionAd.getAdInfo());
                // A close starts a preload of the slot's interaction waterfall.
                AdCache.getInstance().preloadInteractionAdWf(slot);
            }
        });
        ad.load();
    }

    public static void loadSplashFetch(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                                       final AdLoadStrategy strategy, final String origin, long timeout, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "ssp");
        // The wrapper exists before the SDK splash so the listener's callbacks can read the SDK
        // object and payload from it. load is then called on that same stored object.
        final SplashAdImpl splashAd = new SplashAdImpl("ssp");
        splashAd.setSspSplashAd(new SplashAd(context(), slot.getUnitId(), new SplashAd.SplashAdListener() {
            private boolean clickReported;

            @Override
            public void onADLoaded() {
                // The eCPM level is read from the loaded SDK splash held by the wrapper, and the
                // payload is attached before the fill is reported and the listener gets the ad.
                AdPayload payload = fill(AdPayload.fromSspSplash(slot.getSlotId(), slot.getUnitId(),
                        splashAd.getSspSplashAd()), slot, origin, splashAd.getSspSplashAd().getECPMLevel());
                splashAd.setAdInfo(payload);
                AdEventReporter.reportFill(payload);
                payload.createTime = 0;
                if (listener != null) {
                    listener.onLoad(splashAd);
                }
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "ssp", errorCode, message,
                        listener == null ? null : () -> listener.onError(errorCode, message));
            }

            @Override
            public void onAdPresent() {
                AdEventReporter.reportAdImpress(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onAdClick() {
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdClick(null);
                }
                clickReported = clicked(splashAd.getAdInfo(), clickReported);
            }

            @Override
            public void onAdDismissed() {
                // A dismissal is reported and forwarded as time-over, not as a close.
                AdEventReporter.reportTimeOver(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdTimeOver();
                }
            }
        }));
        splashAd.getSspSplashAd().load();
    }

    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // In bidding mode a unit with a cached ad is not asked again.
        if (request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            // The skip reaches the strategy through onError with its own message. When onError
            // returns false, the strategy's startLoad is called with this network's tag.
            if (request.strategy != null && !request.strategy.onError(60007, slot.getUnitId() + " already has a cached ad")) {
                request.strategy.startLoad("ssp");
            }
            return;
        }
        // Unlike the waterfall loads above, the slot is cached or reported according to the
        // bidding flag.
        AdEventReporter.cacheOrReportSlot(slot, "ssp", request.isBidding);
        // Source-only holder: its payload is set in onAdLoaded, and sspRewardAd is assigned before
        // load so every callback finds it.
        final RewardVideoHolder holder = new RewardVideoHolder("ssp");
        holder.sspRewardAd = new RewardVideoAd(context(), slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            private long shownAt;
            private boolean clickReported;

            @Override
            public void onAdLoaded() {
                holder.setAdInfo(fill(AdPayload.fromSspRewardVideo(slot.getSlotId(), slot.getUnitId(),
                        holder.sspRewardAd), slot, request.origin, holder.sspRewardAd.getECPMLevel()));
                loaded(slot, request, holder);
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                OpAdHandler.failed(slot, request, "ssp", errorCode, message);
            }

            @Override
            public void onAdShow() {
                shownAt = System.currentTimeMillis();
                // The holder's cache time is copied into score before the impression report, so
                // that report carries it.
                holder.getAdInfo().score = holder.getCacheTime();
                AdEventReporter.reportAdImpress(holder.getAdInfo());
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdVideoBarClick();
                }
                clickReported = clicked(holder.getAdInfo(), clickReported);
            }

            @Override
            public void onRewardVerify(boolean verified) {
                if (holder.getAdInteractionListener() != null) {
                    // The reward type passed is 2 when AdCache.twoStepReward is set, else 1. The
                    // host listener hears both outcomes, but the reward itself is reported only
                    // when verified.
                    holder.getAdInteractionListener().onRewardVerify(verified, AdCache.twoStepReward ? 2 : 1, 0, "");
                }
                if (verified) {
                    AdEventReporter.reportAdReward(holder.getAdInfo());
                }
            }

            @Override
            public void playCompletion() {
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportAdComplete(holder.getAdInfo());
            }

            @Override
            public void onAdClose(float playScale) {
                // The close first goes through FeedDialogUtils.showAgainDialog with the host
                // listener. Close and exposure (now minus the show time) are then reported, and
                // video ads are preloaded from the payload.
                FeedDialogUtils.showAgainDialog(holder.getAdInteractionListener(), holder.getAdInfo());
                AdEventReporter.reportAdClose(holder.getAdInfo());
                AdEventReporter.reportExposure(holder.getAdInfo(), System.currentTimeMillis() - shownAt);
                AdSlotDispatcher.preloadVideoAds(holder.getAdInfo());
            }
        });
        holder.sspRewardAd.load();
    }

    /** A full-screen interstitial. */
    public static void loadFullScreenVideo(final UnionAdSlot slot, final AdRequest request) {
        AdEventReporter.cacheOrReportSlot(slot, "ssp", request.isBidding);
        // No payload yet: onADLoaded sets it, and loaded reads it from the wrapper.
        final FullScreenAdImpl impl = new FullScreenAdImpl(null, "ssp");
        impl.sspInterstitialAd = new ExpressInterstitialAd(context(), slot.getUnitId());
        impl.sspInterstitialAd.setLoadListener(new ExpressInterstitialAd.ExpressInterstitialListener() {
            private boolean clickReported;

            @Override
            public void onADLoaded() {
                impl.setAdInfo(fill(AdPayload.fromSspInterstitial(slot.getSlotId(), slot.getUnitId(),
                        impl.sspInterstitialAd), slot, request.origin, impl.sspInterstitialAd.getECPMLevel()));
                loaded(slot, request, impl);
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                OpAdHandler.failed(slot, request, "ssp", errorCode, message);
            }

            @Override
            public void onADExposed() {
                // Show, click and close go through the fullScreen helpers shared with the other
                // full-screen loads, so they report the same way.
                fullScreenShown(impl);
            }

            @Override
            public void onAdClick() {
                clickReported = fullScreenClicked(impl, clickReported);
            }

            @Override
            public void onAdClose() {
                fullScreenClosed(impl);
            }
        });
        impl.sspInterstitialAd.load();
    }

    /** An express (template) feed ad shown full screen. */
    public static void loadTemplateFeed(final UnionAdSlot slot, final AdRequest request) {
        AdEventReporter.cacheOrReportSlot(slot, "ssp", request.isBidding);
        new BaiduNativeManager(context(), slot.getUnitId()).loadExpressAd(new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> ads) {
                // A null or empty list is treated as a failed load with NO_DATA.
                if (ads == null || ads.isEmpty()) {
                    OpAdHandler.failed(slot, request, "ssp", NO_DATA, NO_DATA_MSG);
                    return;
                }
                // Only the first express response is used; any further ones in the list are
                // ignored.
                final FullScreenAdImpl impl = new FullScreenAdImpl(fill(AdPayload.fromSspExpressResponse(slot.getSlotId(),
                        slot.getUnitId(), ads.get(0)), slot, request.origin, ads.get(0).getECPMLevel()), "ssp");
                impl.sspExpressAd = ads.get(0);
                impl.sspExpressAd.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    private boolean clickReported;

                    @Override
                    public void onAdExposed() {
                        fullScreenShown(impl);
                    }

                    @Override
                    public void onAdClick() {
                        clickReported = fullScreenClicked(impl, clickReported);
                    }
                });
                loaded(slot, request, impl);
            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                OpAdHandler.failed(slot, request, "ssp", errorCode, message);
            }
        });
    }

    /** A splash ad shown as a full-screen ad (the waterfalls' "srw" entries). */
    public static void loadFullScreenSplash(final UnionAdSlot slot, final AdRequest request) {
        AdEventReporter.cacheOrReportSlot(slot, "ssp", request.isBidding);
        final FullScreenAdImpl impl = new FullScreenAdImpl(null, "ssp");
        // A splash object loaded as a full-screen ad: dismissal counts as the close, so its show
        // time decides the reward in fullScreenClosed.
        impl.sspSplashAd = new SplashAd(context(), slot.getUnitId(), new SplashAd.SplashAdListener() {
            private boolean clickReported;

            @Override
            public void onADLoaded() {
                impl.setAdInfo(fill(AdPayload.fromSspSplash(slot.getSlotId(), slot.getUnitId(), impl.sspSplashAd),
                        slot, request.origin, impl.sspSplashAd.getECPMLevel()));
                loaded(slot, request, impl);
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                OpAdHandler.failed(slot, request, "ssp", errorCode, message);
            }

            @Override
            public void onAdPresent() {
                fullScreenShown(impl);
            }

            @Override
            public void onAdClick() {
                clickReported = fullScreenClicked(impl, clickReported);
            }

            @Override
            public void onAdDismissed() {
                fullScreenClosed(impl);
            }
        });
        impl.sspSplashAd.load();
    }

    /** winAd, a Baidu ad, won against otherAd (null: none known). */
    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        notifyBidding(slotId, winAd, otherAd, true);
    }

    /** lossAd, a Baidu ad, lost to winAd (null: none known). */
    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        notifyBidding(slotId, lossAd, winAd, false);
    }

    /**
     * Tells the Baidu ad sspAd holds that it won or lost against rival, with the rival's price in
     * fen: its cpm ("1": its slot's lowest cpm), else the slot's average cpm; in a reward pair, the
     * price the bidding helper settles on instead, when it settles one. The loss also names the
     * winner's network.
     */
    private static void notifyBidding(long slotId, Object sspAd, Object rival, boolean win) {
        String event = win ? "third_bidding_win" : "third_bidding_loss";
        // Every step, including the casts, cpm parsing and send, runs inside this try, so any
        // exception becomes a bidding-error report instead of a notice.
        try {
            AdPayload ownInfo = ((UnionAd) sspAd).getAdInfo();
            AdPayload rivalInfo = rival instanceof UnionAd ? ((UnionAd) rival).getAdInfo() : null;
            // The price is in fen, from the rival's cpm in yuan. For example, a cpm of "12.5"
            // gives 1250.0. A cpm of "1" is replaced by the lowest cpm of the rival's slot, and
            // with no rival payload the average cpm of this slot is used.
            double price = rivalInfo != null ? Double.parseDouble("1".equals(rivalInfo.cpm)
                    ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(rivalInfo.slotId)) : rivalInfo.cpm) * 100.0
                    : AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
            // Only when both sides are reward video ads does the bidding helper get a say; an
            // empty source from it keeps the price computed above.
            if (sspAd instanceof UnionRewardVideoAd && rival instanceof UnionRewardVideoAd) {
                BiddingReportData report = win
                        ? BiddingHelper.resolveBiddingWin("ssp", (UnionRewardVideoAd) sspAd, (UnionRewardVideoAd) rival)
                        : BiddingHelper.resolveBiddingLoss("ssp", (UnionRewardVideoAd) rival, (UnionRewardVideoAd) sspAd);
                if (!TextUtils.isEmpty(report.getSource())) {
                    // The settled payload is always the losing side's: the rival on a win, this ad
                    // on a loss. For example, a settled cpm of 8.5 gives price 850.0, a costPrice
                    // of "8.5" and the helper's source as discount.
                    price = report.getReportCpm() * 100.0;
                    AdPayload settled = win ? rivalInfo : ownInfo;
                    settled.costPrice = "" + price / 100.0;
                    settled.discount = report.getSource();
                }
            }
            LinkedHashMap<String, Object> info = new LinkedHashMap<>();
            // The notice carries the price truncated to whole fen, so 1250.7 becomes 1250.
            info.put("ecpm", (int) price);
            if (!win) {
                // On a loss the winner's source tag names its network, or is empty when the winner
                // has no payload.
                info.put("adn", rivalInfo != null ? rivalInfo.source : "");
            }
            send(sspAd, win, info);
            // The event report always gets the winner's payload and the loser's ad object,
            // whichever side this ad is on.
            AdEventReporter.reportThirdBidding("ssp", slotId, win ? ownInfo : rivalInfo, win ? rival : sspAd, event);
        } catch (Exception e) {
            // Failures, including the IllegalArgumentException from send, are reported with the
            // exception's message and not rethrown.
            AdEventReporter.reportThirdBiddingError("ssp", slotId, event, e.getLocalizedMessage());
        }
    }

    /** Sends the Baidu ad a wrapper holds its bidding notice. */
    private static void send(Object wrapper, boolean win, LinkedHashMap<String, Object> info) {
        Object ad = null;
        // The SDK object is found by wrapper type. For feed ads the native response is preferred
        // over the express one; for full-screen ads the interstitial comes first, then the express
        // ad, then the splash.
        if (wrapper instanceof RewardVideoHolder) {
            ad = ((RewardVideoHolder) wrapper).sspRewardAd;
        } else if (wrapper instanceof InteractionAdImpl) {
            ad = ((InteractionAdImpl) wrapper).getSspInterstitialAd();
        } else if (wrapper instanceof SplashAdImpl) {
            ad = ((SplashAdImpl) wrapper).getSspSplashAd();
        } else if (wrapper instanceof FeedAdImpl) {
            FeedAdImpl feedAd = (FeedAdImpl) wrapper;
            ad = feedAd.getSspNativeAd() != null ? feedAd.getSspNativeAd() : feedAd.getSspExpressAd();
        } else if (wrapper instanceof FullScreenAdImpl) {
            FullScreenAdImpl impl = (FullScreenAdImpl) wrapper;
            ad = impl.sspInterstitialAd != null ? impl.sspInterstitialAd
                    : impl.sspExpressAd != null ? impl.sspExpressAd : impl.sspSplashAd;
        }
        if (ad instanceof RewardVideoAd) {
            if (win) ((RewardVideoAd) ad).biddingSuccess(info); else ((RewardVideoAd) ad).biddingFail(info);
        } else if (ad instanceof ExpressInterstitialAd) {
            if (win) ((ExpressInterstitialAd) ad).biddingSuccess(info); else ((ExpressInterstitialAd) ad).biddingFail(info);
        } else if (ad instanceof SplashAd) {
            if (win) ((SplashAd) ad).biddingSuccess(info); else ((SplashAd) ad).biddingFail(info);
        } else if (ad instanceof NativeResponse) {
            if (win) ((NativeResponse) ad).biddingSuccess(info); else ((NativeResponse) ad).biddingFail(info);
        } else if (ad instanceof ExpressResponse) {
            if (win) ((ExpressResponse) ad).biddingSuccess(info); else ((ExpressResponse) ad).biddingFail(info);
        } else {
            // A wrapper of another type, or one whose SDK fields are all null, lands here;
            // notifyBidding catches the exception.
            throw new IllegalArgumentException("no Baidu ad in " + wrapper);
        }
    }

    private static Context context() {
        // Every SDK object is built with the context held by AdUnionTool's tool.
        return AdUnionTool.getAdTool().getContext();
    }

    /**
     * The slot's part of a loaded ad's payload, and its cpm: the ad's own eCPM (fen, as Baidu gives
     * it) in yuan when wf_switch is "2", else the slot's cpm.
     */
    private static AdPayload fill(AdPayload payload, UnionAdSlot slot, String origin, String ecpmLevel) {
        payload.origin = origin;
        payload.appInfo = slot.getAppInfo();
        payload.webInfo = slot.getWebInfo();
        // A parse failure, such as a non-numeric eCPM level, is swallowed. ecpm, ecpmLevel and cpm
        // then keep their old values, and the rest of the fill still runs.
        try {
            if ("2".equals(slot.getWf_switch())) {
                payload.ecpm = Integer.parseInt(ecpmLevel);
                payload.ecpmLevel = ecpmLevel;
                // An eCPM level of "1234" gives ecpm 1234 and cpm "12.34". The replace turns a
                // decimal comma that String.format uses under some locales into a dot.
                payload.cpm = String.format("%.2f", payload.ecpm / 100.0f).replace(",", ".");
            } else {
                payload.cpm = slot.getCpm();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        payload.rank = slot.getWf_switch();
        payload.wfSort = slot.getWf_sort();
        payload.validTime = slot.getValid_time();
        payload.index = slot.getRty_cn();
        // Load duration in milliseconds, measured from the slot's fetch start; callers report the
        // fill and then zero it.
        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
        return payload;
    }

    /** A feed ad's payload: filled, with the slot's layout and express size; its fill reported. */
    private static AdPayload feedFill(AdPayload payload, UnionAdSlot slot, String origin, String ecpmLevel) {
        fill(payload, slot, origin, ecpmLevel);
        payload.layoutType = slot.getTemplate();
        // The express view's width goes into weight and its height into scale.
        payload.weight = slot.getExpressViewWidth();
        payload.scale = slot.getExpressViewHeight();
        // Feed loads report their fill here, one ad at a time, instead of through loaded.
        AdEventReporter.reportFill(payload);
        payload.createTime = 0;
        return payload;
    }

    /** The feed ads loaded go to the listener; none is a failed load. */
    private static void feedsLoaded(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy,
                                    boolean isBidding, List<UnionFeedAd> feedAds) {
        // An empty list fails with NO_DATA, so the listener only ever receives a non-empty list.
        if (feedAds.isEmpty()) {
            OpAdHandler.failed(slot, strategy, isBidding, "ssp", NO_DATA, NO_DATA_MSG,
                    listener == null ? null : () -> listener.onError(NO_DATA, NO_DATA_MSG));
        } else if (listener != null) {
            listener.onLoad(feedAds);
        }
    }

    /**
     * A request's ad loaded: in bidding mode an ad whose material is already cached goes back to the
     * strategy as an error; else its fill (and, outside bidding, its show) is reported and the
     * strategy (bidding) or the request's listener gets it.
     */
    private static void loaded(UnionAdSlot slot, AdRequest request, UnionAd ad) {
        AdPayload payload = ad.getAdInfo();
        // These slot fields are copied before the duplicate check, so the payload carries them
        // even when the ad is dropped.
        payload.serverData = slot.getAd_online_staus();
        payload.pageIndex = slot.getReq_count();
        payload.showing = slot.isIs_force();
        // A bidding ad whose material matches one cached for the slot is dropped. Only the
        // same-material fill is reported, and the strategy hears onError, then startLoad when
        // onError returns false.
        if (request.isBidding && MaterialChecker.isSame(slot.getSlotId(), payload)) {
            AdEventReporter.reportFillSame(payload);
            if (request.strategy != null && !request.strategy.onError(60007, "ssp: the same material is cached")) {
                request.strategy.startLoad("ssp");
            }
            return;
        }
        AdEventReporter.reportFill(payload);
        // Zeroed right after the fill report, as in the other load paths.
        payload.createTime = 0;
        if (!request.isBidding) {
            AdEventReporter.reportAdShow(payload);
        }
        // Bidding ads go only to the strategy. Otherwise the ad goes to whichever request listener
        // fits its type. If neither fits or both are null, it goes to no one; this includes a
        // bidding request without a strategy.
        if (request.strategy != null && request.isBidding) {
            request.strategy.onAdLoaded(ad);
        } else if (ad instanceof UnionRewardVideoAd && request.rewardListener != null) {
            request.rewardListener.onLoad((UnionRewardVideoAd) ad);
        } else if (ad instanceof UnionFullScreenVideoAd && request.fullScreenListener != null) {
            request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
        }
    }

    private static void fullScreenShown(FullScreenAdImpl impl) {
        // The show time is kept on the wrapper, where fullScreenClosed measures the exposure from
        // it.
        impl.shownAt = System.currentTimeMillis();
        AdEventReporter.reportAdImpress(impl.getAdInfo());
        if (impl.getAdInteractionListener() != null) {
            impl.getAdInteractionListener().onAdShow();
        }
    }

    private static boolean fullScreenClicked(FullScreenAdImpl impl, boolean clickReported) {
        if (impl.getAdInteractionListener() != null) {
            impl.getAdInteractionListener().onAdVideoBarClick();
        }
        // The caller stores the returned flag in its listener field, so only the first click
        // starts the download.
        return clicked(impl.getAdInfo(), clickReported);
    }

    /** A full-screen ad closed: complete, exposure and close reported; a show long enough is rewarded. */
    private static void fullScreenClosed(FullScreenAdImpl impl) {
        // For example, an ad shown at 10,000 ms and closed at 25,000 ms gives 15,000 ms for both
        // the exposure report and the validity check.
        long shown = System.currentTimeMillis() - impl.shownAt;
        AdEventReporter.reportAdComplete(impl.getAdInfo());
        AdEventReporter.reportExposure(impl.getAdInfo(), shown);
        AdEventReporter.reportAdClose(impl.getAdInfo());
        // The reward depends only on the show duration as judged by ValidityChecker, not on any
        // reward callback from the SDK.
        boolean valid = ValidityChecker.isValidShowDuration(impl.getAdInfo(), shown);
        if (valid) {
            AdEventReporter.reportAdReward(impl.getAdInfo());
        }
        // The host hears completion, then the reward result, then the close, in that order.
        if (impl.getAdInteractionListener() != null) {
            impl.getAdInteractionListener().onVideoComplete();
            impl.getAdInteractionListener().onRewardVerify(valid, 0, "");
            impl.getAdInteractionListener().onAdClose();
        }
        AdSlotDispatcher.preloadVideoAds(impl.getAdInfo());
    }

    /**
     * A click, reported; the first click on an app ad also starts its download and records the ad
     * for its install. Returns whether that first click was reported.
     */
    private static boolean clicked(AdPayload adInfo, boolean clickReported) {
        AdEventReporter.reportAdClick(adInfo);
        // A null payload or a non-app ad only gets the click report. An app ad's download start
        // and cache record happen once, while clickReported is still false.
        if (adInfo != null && adInfo.isApp && !clickReported) {
            AdEventReporter.reportDownloadStart(adInfo);
            recordAd(adInfo);
            return true;
        }
        return clickReported;
    }
}
