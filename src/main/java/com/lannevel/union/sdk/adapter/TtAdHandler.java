/*
 * Loads CSJ ads of every format the union layer asks for: banner, draw, feed, interstitial,
 * splash, reward, full-screen video, template and splash-as-full-screen. Each load builds an
 * AdSlot, fills an AdPayload from the slot through the private fill, and wraps the SDK ad. It then
 * answers in one of two ways: the listener-based loads call OpAdHandler.failed or the listener,
 * and the AdRequest-based loads go through deliver/failed. The SDK callbacks report impressions,
 * clicks, closes and rewards. Two pieces of static state are shared by all ads: lastShowTime,
 * which feeds exposure times, and adInfoCache, which keeps clicked app ads until removeAdInfo
 * attributes their install. The bidding notices find the SDK ad through ttAd().
 */
package com.lannevel.union.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.BannerAdImpl;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.bidcheck.AdGuard;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.dispatch.MaterialChecker;
import com.lannevel.union.sdk.dispatch.ValidityChecker;
import com.lannevel.union.sdk.dispatch.WaterfallUtil;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The CSJ ("tt") network's adapter: loads its ads for the waterfalls and strategies, wraps them,
 * reports their events, sends its bidding notices (prices in fen) and attributes the installs of
 * its ads' apps.
 */
public final class TtAdHandler {

    /**
     * Maps a package name to the payload of a clicked app ad. It is created on first use, and
     * because its keys are weak, an entry can vanish once nothing else holds its key string.
     */
    private static WeakHashMap<String, AdPayload> adInfoCache;
    /**
     * Shared by every interstitial and reward ad: each show overwrites it, and their close reads
     * it for the exposure time, so only the latest show counts.
     */
    private static long lastShowTime;

    public static void loadBanner(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener,
                                  final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "tt");
        // Asks for one banner and uses only the first ad of the returned list.
        adNative().loadBannerExpressAd(adSlot(slot, 1), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "tt", code, message, listener == null ? null : () -> listener.onError(code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                final BannerAdImpl bannerAd = new BannerAdImpl(slot);
                bannerAd.ttExpressAd = ads.get(0);
                bannerAd.setAdInfo(fill(AdPayload.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 0, ads.get(0)),
                        slot, origin, ads.get(0)));
                ads.get(0).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdShow(View view) {
                        if (bannerAd.getInteractionListener() != null) {
                            bannerAd.getInteractionListener().onAdShow();
                        }
                        AdEventReporter.reportAdImpress(bannerAd.getAdInfo());
                        // Each banner impression starts preloading the slot's banner waterfall.
                        AdCache.getInstance().preloadBannerWf(slot);
                    }

                    @Override
                    public void onAdClicked(View view) {
                        AdEventReporter.reportAdClick(bannerAd.getAdInfo());
                        if (bannerAd.getInteractionListener() != null) {
                            bannerAd.getInteractionListener().onAdClick();
                        }
                    }
                });
                // Outside bidding the fill is also reported as a show. The listener gets a
                // one-element mutable list.
                filled(bannerAd.getAdInfo(), !isBidding);
                if (listener != null) {
                    listener.onLoad(new ArrayList<>(Collections.singletonList(bannerAd)));
                }
            }
        });
    }

    /** Draw ads always take the slot's configured cpm. */
    public static void loadDrawVideo(final UnionAdSlot slot, final AdLoadStrategy strategy,
                                     final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String origin,
                                     final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "tt");
        // Loaded draw ads go only to the listener. filled(..., false) never reports a show for
        // them.
        adNative().loadExpressDrawFeedAd(adSlot(slot, slot.getAdCount()), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "tt", code, message, listener == null ? null : () -> listener.onError(code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                List<UnionDrawVideoAd> result = new ArrayList<>();
                for (TTNativeExpressAd ad : ads) {
                    // A null ad makes fill keep the slot's configured cpm instead of reading the
                    // SDK price.
                    AdPayload payload = fill(AdPayload.fromTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 0, ad),
                            slot, origin, null);
                    result.add(new DrawVideoAdImpl(ad, payload, slot.getScene(), slot));
                    filled(payload, false);
                }
                if (listener != null) {
                    listener.onLoad(result);
                }
            }
        });
    }

    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "tt");
        adNative().loadFeedAd(adSlot(slot, slot.getAdCount()), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The feed-specific error handling runs before the strategy or listener is told of
                // the error.
                WaterfallUtil.handleFeedError(slot, code, message, "tt");
                OpAdHandler.failed(slot, strategy, isBidding, "tt", code, message, listener == null ? null : () -> listener.onError(code, message));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                List<UnionFeedAd> result = new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    AdPayload payload = fill(AdPayload.fromTtFeed(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad);
                    // In bidding mode the first duplicate ends the whole batch.
                    if (isBidding && MaterialChecker.isSame(slot.getSlotId(), payload)) {
                        AdEventReporter.reportFillSame(payload);
                        if (strategy != null && !strategy.onError(60007, "请求TT信息流广告成功、存在相同的物料，不做缓存")) {
                            strategy.startLoad("tt");
                        }
                        // Ads already added to result were reported as filled but are dropped
                        // together with the duplicate, because the listener is never called.
                        return;
                    }
                    result.add(new FeedAdImpl(ad, payload));
                    // Each feed ad's fill is reported on its own, and never as a show.
                    filled(payload, false);
                }
                if (listener != null) {
                    listener.onLoad(result);
                }
            }
        });
    }

    /** The CSJ interstitial is a full-screen video ad shown as an interstitial. */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final AdLoadStrategy strategy, final String origin, final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "tt");
        // Requests a full-screen video and wraps it as an interstitial, type 3 in its payload.
        adNative().loadFullScreenVideoAd(adSlot(slot, 1), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "tt", code, message, listener == null ? null : () -> listener.onError(code, message));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                final InteractionAdImpl interactionAd = new InteractionAdImpl(ad,
                        fill(AdPayload.fromTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 3, ad), slot, origin, ad));
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    private boolean clickReported;

                    @Override
                    public void onAdShow() {
                        // Written to the shared lastShowTime, which the close below reads, so a
                        // show of another ad in between shortens the reported exposure.
                        lastShowTime = System.currentTimeMillis();
                        if (interactionAd.getInteractionListener() != null) {
                            interactionAd.getInteractionListener().onAdShow(null);
                        }
                        AdEventReporter.reportAdImpress(interactionAd.getAdInfo());
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (interactionAd.getInteractionListener() != null) {
                            interactionAd.getInteractionListener().onAdClick(null);
                        }
                        // clicked() returns the updated flag. The first app-ad click sets it, so
                        // later clicks report only the click.
                        clickReported = clicked(interactionAd.getAdInfo(), clickReported);
                    }

                    @Override
                    public void onAdClose() {
                        if (interactionAd.getInteractionListener() != null) {
                            interactionAd.getInteractionListener().onAdClose();
                        }
                        AdEventReporter.reportExposure(interactionAd.getAdInfo(), System.currentTimeMillis() - lastShowTime);
                        AdEventReporter.reportAdClose(interactionAd.getAdInfo());
                        // After closing, the slot's interstitial waterfall is preloaded again.
                        AdCache.getInstance().preloadInteractionAdWf(slot);
                    }

                    @Override
                    public void onVideoComplete() {
                    }
                });
                filled(interactionAd.getAdInfo(), !isBidding);
                if (listener != null) {
                    listener.onLoad(new ArrayList<>(Collections.singletonList(interactionAd)));
                }
            }
        });
    }

    public static void loadSplashFetch(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                                       final AdLoadStrategy strategy, final String origin, long timeout,
                                       final boolean isBidding) {
        AdEventReporter.reportRealSlot(slot, "tt");
        // The caller's timeout, narrowed to int, is handed to the SDK's splash load.
        adNative().loadSplashAd(adSlot(slot, 1), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                OpAdHandler.failed(slot, strategy, isBidding, "tt", code, message,
                        listener == null ? null : () -> listener.onError(code, "请求TT开屏广告失败 " + message));
            }

            @Override
            public void onSplashAdLoad(CSJSplashAd ad) {
                final SplashAdImpl splashAd = new SplashAdImpl(ad,
                        fill(AdPayload.fromTtSplash(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad));
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    private boolean clickReported;

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdShow(null);
                        }
                        AdEventReporter.reportAdImpress(splashAd.getAdInfo());
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdClick(null);
                        }
                        clickReported = clicked(splashAd.getAdInfo(), clickReported);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad) {
                        AdEventReporter.reportTimeOver(splashAd.getAdInfo());
                        if (splashAd.getInteractionListener() != null) {
                            splashAd.getInteractionListener().onAdTimeOver();
                        }
                    }
                });
                // A splash fill is reported without a show, in bidding mode or not.
                filled(splashAd.getAdInfo(), false);
                if (listener != null) {
                    listener.onLoad(splashAd);
                }
            }
        }, (int) timeout);
    }

    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // In bidding mode an ad already cached for this unit ends the request before any load.
        if (request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            if (request.strategy != null && !request.strategy.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                request.strategy.startLoad("tt");
            }
            return;
        }
        AdEventReporter.cacheOrReportSlot(slot, "tt", request.isBidding);
        // The user id and custom data go to CSJ's server-side verification of the reward.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slot.getUnitId())
                .setUserID(GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()))
                .setMediaExtra(ExtraParamsUtils.getExtraParams(AdUnionTool.getAdTool().getAppId("tt"), slot)).build();
        adNative().loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The third-party drop is reported here because the private failed() does not
                // report it.
                AdEventReporter.reportThirdPartyDrop(slot, "tt", code, message);
                failed(slot, request, code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The holder stores the SDK ad before the listener is set, so ttAd() can read it
                // for bidding notices.
                final RewardVideoHolder holder = new RewardVideoHolder(ad,
                        fill(AdPayload.fromTtRewardVideo(slot.getSlotId(), slot.getUnitId(), ad), slot, request.origin, ad));
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    private boolean clickReported;

                    @Override
                    public void onAdShow() {
                        if (holder.getAdInteractionListener() != null) {
                            holder.getAdInteractionListener().onAdShow();
                        }
                        // The holder's cache time goes into the payload's score before the
                        // impression is reported.
                        holder.getAdInfo().score = holder.getCacheTime();
                        // shown() records lastShowTime, reports the impression, starts the
                        // keyboard check and initializes AdGuard with the ad's package.
                        shown(holder.getAdInfo());
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (holder.getAdInteractionListener() != null) {
                            holder.getAdInteractionListener().onAdVideoBarClick();
                        }
                        clickReported = clicked(holder.getAdInfo(), clickReported);
                    }

                    @Override
                    public void onAdClose() {
                        FeedDialogUtils.showAgainDialog(holder.getAdInteractionListener(), holder.getAdInfo());
                        AdEventReporter.reportAdClose(holder.getAdInfo());
                        // The exposure time comes from the shared lastShowTime, not from this
                        // holder.
                        AdEventReporter.reportExposure(holder.getAdInfo(), System.currentTimeMillis() - lastShowTime);
                        AdSlotDispatcher.preloadVideoAds(holder.getAdInfo());
                        // Ends the keyboard check that shown() started on display.
                        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                    }

                    @Override
                    public void onVideoComplete() {
                        if (holder.getAdInteractionListener() != null) {
                            holder.getAdInteractionListener().onVideoComplete();
                        }
                        AdEventReporter.reportAdComplete(holder.getAdInfo());
                    }

                    @Override
                    public void onRewardVerify(boolean verified, int amount, String name) {
                        if (holder.getAdInteractionListener() != null) {
                            // The verify type is 2 in the two-step reward mode, else 1.
                            holder.getAdInteractionListener().onRewardVerify(verified, AdCache.twoStepReward ? 2 : 1, amount, name);
                        }
                        if (verified) {
                            // The host hears every verification result, but only a verified one is
                            // reported as a reward.
                            AdEventReporter.reportAdReward(holder.getAdInfo());
                        }
                    }
                });
                deliver(slot, request, holder);
            }
        });
    }

    public static void loadFullScreenVideo(final UnionAdSlot slot, final AdRequest request) {
        // There is no bidding-cache check here, unlike the reward load.
        AdEventReporter.cacheOrReportSlot(slot, "tt", request.isBidding);
        adNative().loadFullScreenVideoAd(adSlot(slot, 1), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                failed(slot, request, code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                final FullScreenAdImpl impl = new FullScreenAdImpl(
                        fill(AdPayload.fromTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 3, ad), slot, request.origin, ad), "tt");
                // ttAd() looks at ttFullScreenVideoAd first, then ttExpressAd, then ttSplashAd, so
                // only one should be set on each wrapper.
                impl.ttFullScreenVideoAd = ad;
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    private boolean clickReported;

                    @Override
                    public void onAdShow() {
                        shown(impl);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        clickReported = clicked(impl, clickReported);
                    }

                    @Override
                    public void onAdClose() {
                        // A full-screen video gets its reward only if closed() finds the show long
                        // enough.
                        closed(impl, false);
                    }

                    @Override
                    public void onVideoComplete() {
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onVideoComplete();
                        }
                        AdEventReporter.reportAdComplete(impl.getAdInfo());
                    }
                });
                // deliver() marks the payload's bidFloor as "1" because this wrapper is a
                // full-screen ad.
                deliver(slot, request, impl);
            }
        });
    }

    /** Loads a template (express) ad shown full screen. */
    public static void loadTemplateFeed(final UnionAdSlot slot, final AdRequest request) {
        AdEventReporter.cacheOrReportSlot(slot, "tt", request.isBidding);
        // Only the first express ad is used. closed() is never called for it, because the express
        // listener has no close callback.
        adNative().loadNativeExpressAd(adSlot(slot, 1), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                failed(slot, request, code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                final FullScreenAdImpl impl = new FullScreenAdImpl(fill(AdPayload.fromTtNativeExpress(slot.getSlotId(),
                        slot.getUnitId(), 3, ads.get(0)), slot, request.origin, ads.get(0)), "tt");
                impl.ttExpressAd = ads.get(0);
                ads.get(0).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    private boolean clickReported;

                    @Override
                    public void onAdShow(View view) {
                        shown(impl);
                    }

                    @Override
                    public void onAdClicked(View view) {
                        clickReported = clicked(impl, clickReported);
                    }
                });
                deliver(slot, request, impl);
            }
        });
    }

    /**
     * Loads a splash ad shown full screen (the "srw" entries of a full-screen waterfall). Its close
     * always counts as reward verified.
     */
    public static void loadFullScreenSplash(final UnionAdSlot slot, final AdRequest request) {
        AdEventReporter.cacheOrReportSlot(slot, "tt", request.isBidding);
        // The splash load uses the ADX manager's splash timeout, narrowed to int.
        adNative().loadSplashAd(adSlot(slot, 1), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                failed(slot, request, code, message);
            }

            @Override
            public void onSplashAdLoad(CSJSplashAd ad) {
                final FullScreenAdImpl impl = new FullScreenAdImpl(
                        fill(AdPayload.fromTtSplash(slot.getSlotId(), slot.getUnitId(), ad), slot, request.origin, ad), "tt");
                impl.ttSplashAd = ad;
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    private boolean clickReported;

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        shown(impl);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        clickReported = clicked(impl, clickReported);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad) {
                        // A splash shown full screen always passes as verified, whatever its show
                        // time.
                        closed(impl, true);
                    }
                });
                deliver(slot, request, impl);
            }
        }, (int) AdTool.getAdTool().getAdxManager().getSplashTimeout());
    }

    /** Tells CSJ its ad winAd won, at its own eCPM (fen). */
    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        try {
            AdPayload win = ((UnionAd) winAd).getAdInfo();
            // Only the winner's own eCPM is sent; no rival price is needed. Any failure, including
            // a winAd that is not a UnionAd, ends in the catch below.
            ttAd(winAd).win((double) win.ecpm);
            AdEventReporter.reportThirdBidding("tt", slotId, win, otherAd, "third_bidding_win");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Tells CSJ its ad lossAd lost to winAd, at the winner's cpm in fen ("1" stands for the slot's
     * lowest cpm); with no winner, at the slot's average cpm.
     */
    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        try {
            AdPayload win = winAd == null ? null : ((UnionAd) winAd).getAdInfo();
            // Without a winner, the price defaults to the slot's average cpm in fen. For example,
            // an average of 2.5 gives 250.0.
            double winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
            if (win != null) {
                // A winner's cpm string is read in yuan and multiplied by 100. For example, "3.5"
                // becomes 350.0, and "1" is first replaced by the slot's lowest cpm.
                winPrice = Double.parseDouble("1".equals(win.cpm)
                        ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(win.slotId)) : win.cpm) * 100.0;
                if (winAd instanceof UnionRewardVideoAd) {
                    BiddingReportData reportData = BiddingHelper.resolveBiddingLoss("tt",
                            (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) lossAd);
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        // A settled price replaces the winner's price. For example, a report cpm
                        // of 2.8 gives 280.0 fen and a cost price of "2.8" on the loser.
                        winPrice = reportData.getReportCpm() * 100.0;
                        ((UnionAd) lossAd).getAdInfo().costPrice = "" + winPrice / 100.0;
                        ((UnionAd) lossAd).getAdInfo().discount = reportData.getSource();
                    }
                }
            }
            // Reason "1" with the winner's source, or an empty string when there was no winner.
            ttAd(lossAd).loss(winPrice, "1", win == null ? "" : win.source);
            AdEventReporter.reportThirdBidding("tt", slotId, win, lossAd, "third_bidding_loss");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /** Installs the package the CSJ SDK downloaded, as TtAppDownloadListener recorded it. */
    public static void installApk(Context context, String packageName) {
        try {
            // Reads the download record saved under "tt_download_" plus the package name. Nothing
            // happens without a stored file name.
            HashMap<String, String> info = SharedPreferencesHelper.getInstance(context).getHashMap("tt_download_" + packageName);
            if (info != null && !TextUtils.isEmpty(info.get("file_name"))) {
                TTAdSdk.getAdManager().installApk(info.get("file_name"));
                // The install is reported with -1 placeholders for the numeric fields. Any
                // exception in reading or installing is swallowed.
                AdEventReporter.reportDownloadInstall("tt", packageName, -1, -1, "");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Remembers a clicked app ad for the attribution of its app's install. */
    private static void cacheAdInfo(String key, AdPayload payload) {
        // Empty keys and null payloads are ignored. A second click on the same package replaces
        // the earlier payload.
        if (!TextUtils.isEmpty(key) && payload != null) {
            if (adInfoCache == null) {
                adInfoCache = new WeakHashMap<>();
            }
            adInfoCache.put(key, payload);
        }
    }

    /** A hit reports the install against adType and returns true. */
    public static boolean removeAdInfo(String key, int adType) {
        if (adInfoCache != null && !adInfoCache.isEmpty()) {
            // Removing the entry means each cached click is reported as installed at most once.
            AdPayload payload = adInfoCache.remove(key);
            if (payload != null) {
                AdEventReporter.reportInstalledWithType(payload, adType);
                return true;
            }
        }
        // False on a missing or empty cache, and on a package that was never cached or is already
        // gone.
        return false;
    }

    private static TTAdNative adNative() {
        // A new TTAdNative is made for each load, bound to the current activity that is not an ad.
        return TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentNotAdActivity());
    }

    private static AdSlot adSlot(UnionAdSlot slot, int count) {
        return new AdSlot.Builder().setCodeId(slot.getUnitId()).setAdCount(count).build();
    }

    /** The wrapper's CSJ ad. */
    private static TTAd ttAd(Object ad) {
        if (ad instanceof RewardVideoHolder) {
            return ((RewardVideoHolder) ad).ttRewardVideoAd;
        } else if (ad instanceof FullScreenAdImpl) {
            FullScreenAdImpl impl = (FullScreenAdImpl) ad;
            // Prefers the full-screen video, then the express ad, then the splash.
            return impl.ttFullScreenVideoAd != null ? impl.ttFullScreenVideoAd
                    : impl.ttExpressAd != null ? impl.ttExpressAd : impl.ttSplashAd;
        } else if (ad instanceof FeedAdImpl) {
            return ((FeedAdImpl) ad).getTtFeedAd();
        } else if (ad instanceof BannerAdImpl) {
            return ((BannerAdImpl) ad).ttExpressAd;
        } else if (ad instanceof InteractionAdImpl) {
            return ((InteractionAdImpl) ad).getTtInteractionAd();
        }
        // Any other type is cast to SplashAdImpl. A mismatch throws ClassCastException, which both
        // bidding methods catch and report.
        return ((SplashAdImpl) ad).getTtSplashAd();
    }

    /**
     * The slot's data on the payload. The cpm is the SDK's eCPM (fen, as yuan) when the slot's
     * wf_switch is "2" and an ad is given, else the slot's cpm.
     */
    private static AdPayload fill(AdPayload payload, UnionAdSlot slot, String origin, TTAd ad) {
        payload.origin = origin;
        payload.appInfo = slot.getAppInfo();
        payload.webInfo = slot.getWebInfo();
        try {
            if (ad != null && "2".equals(slot.getWf_switch())) {
                // The price comes from the SDK's media extra map. A missing map or key, or a
                // non-Integer value, throws into the catch, skipping both assignments.
                payload.ecpm = (Integer) ad.getMediaExtraInfo().get("price");
                // For example, a price of 1550 fen gives "15.50". Replacing "," keeps a dot under
                // locales whose decimal mark is a comma.
                payload.cpm = String.format("%.2f", payload.ecpm / 100.0f).replace(",", ".");
            } else {
                payload.cpm = slot.getCpm();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        payload.serverData = slot.getAd_online_staus();
        payload.rank = slot.getWf_switch();
        payload.wfSort = slot.getWf_sort();
        payload.validTime = slot.getValid_time();
        // createTime holds the time since the slot started fetching. filled() resets it to 0 after
        // the fill report.
        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
        payload.pageIndex = slot.getReq_count();
        payload.index = slot.getRty_cn();
        payload.showing = slot.isIs_force();
        // Besides the common fields, the slot's screen type, template and express view size are
        // copied into these payload fields.
        payload.clickCount = slot.getScreenType();
        payload.layoutType = slot.getTemplate();
        payload.weight = slot.getExpressViewWidth();
        payload.scale = slot.getExpressViewHeight();
        return payload;
    }

    private static void filled(AdPayload payload, boolean show) {
        AdEventReporter.reportFill(payload);
        payload.createTime = 0;
        // The show is reported only when asked for, which is outside bidding for the load paths
        // that pass !isBidding.
        if (show) {
            AdEventReporter.reportAdShow(payload);
        }
    }

    /**
     * Hands a request's ad to the strategy (bidding) or the listener; a duplicate material is
     * dropped. A full-screen ad is reported as such (is_fs).
     */
    private static void deliver(UnionAdSlot slot, AdRequest request, UnionAd ad) {
        AdPayload payload = ad.getAdInfo();
        if (ad instanceof UnionFullScreenVideoAd) {
            // Only full-screen wrappers get bidFloor "1", marking the fill as full-screen.
            payload.bidFloor = "1";
        }
        // The duplicate-material check applies only in bidding mode. A duplicate is reported,
        // never filled or delivered, and the strategy may move on to the next source.
        if (request.isBidding && MaterialChecker.isSame(slot.getSlotId(), payload)) {
            AdEventReporter.reportFillSame(payload);
            if (request.strategy != null && !request.strategy.onError(60007, "请求TT广告成功、存在相同的物料，不做缓存")) {
                request.strategy.startLoad("tt");
            }
            return;
        }
        // The fill is reported before the strategy or listener gets the ad, and as a show too
        // outside bidding.
        filled(payload, !request.isBidding);
        if (request.strategy != null && request.isBidding) {
            request.strategy.onAdLoaded(ad);
        } else if (ad instanceof UnionRewardVideoAd && request.rewardListener != null) {
            request.rewardListener.onLoad((UnionRewardVideoAd) ad);
        } else if (ad instanceof UnionFullScreenVideoAd && request.fullScreenListener != null) {
            request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
        }
    }

    /** A request's load error: the strategy's next source, else the listeners. */
    private static void failed(UnionAdSlot slot, AdRequest request, int code, String message) {
        if (!request.isBidding) {
            AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + message);
        }
        // With a strategy, the listeners are never told; the strategy tries the next source when
        // onError returns false.
        if (request.strategy != null) {
            if (!request.strategy.onError(code, message)) {
                request.strategy.startLoad("tt");
            }
        } else if (request.rewardListener != null) {
            request.rewardListener.onError(code, message);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(code, message);
        }
    }

    private static void shown(AdPayload payload) {
        lastShowTime = System.currentTimeMillis();
        AdEventReporter.reportAdImpress(payload);
        // The keyboard check started here is stopped by the reward close and closed().
        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
        // The impression is reported even for a null payload. Only AdGuard needs the payload.
        if (payload != null) {
            AdGuard.init(payload.packageName);
        }
    }

    private static void shown(FullScreenAdImpl impl) {
        // The per-ad shownAt gives closed() its duration, while shown(payload) still overwrites
        // the shared lastShowTime.
        impl.shownAt = System.currentTimeMillis();
        if (impl.getAdInteractionListener() != null) {
            impl.getAdInteractionListener().onAdShow();
        }
        shown(impl.getAdInfo());
    }

    /** Reports a click; the first click on an app ad also its download start and its install attribution. */
    private static boolean clicked(AdPayload payload, boolean reported) {
        AdEventReporter.reportAdClick(payload);
        // Only the first click on an app ad reports the download start and caches the payload for
        // removeAdInfo. Later clicks return the flag unchanged.
        if (payload != null && payload.isApp && !reported) {
            AdEventReporter.reportDownloadStart(payload);
            cacheAdInfo(payload.packageName, payload);
            return true;
        }
        return reported;
    }

    private static boolean clicked(FullScreenAdImpl impl, boolean reported) {
        if (impl.getAdInteractionListener() != null) {
            impl.getAdInteractionListener().onAdVideoBarClick();
        }
        return clicked(impl.getAdInfo(), reported);
    }

    /** A full-screen ad's close: rewarded when shown long enough, or always when verified. */
    private static void closed(FullScreenAdImpl impl, boolean verified) {
        // The duration is measured from this wrapper's own shownAt, so other ads' shows do not
        // affect it.
        long showDuration = System.currentTimeMillis() - impl.shownAt;
        AdEventReporter.reportExposure(impl.getAdInfo(), showDuration);
        AdEventReporter.reportAdClose(impl.getAdInfo());
        // ValidityChecker decides whether the show was long enough, unless the caller already
        // passed verified.
        boolean valid = verified || ValidityChecker.isValidShowDuration(impl.getAdInfo(), showDuration);
        if (valid) {
            AdEventReporter.reportAdReward(impl.getAdInfo());
        }
        if (impl.getAdInteractionListener() != null) {
            // The host hears the verification before the close, and the result is false when the
            // show was too short.
            impl.getAdInteractionListener().onRewardVerify(valid, 0, "");
            impl.getAdInteractionListener().onAdClose();
        }
        // The next video ads are preloaded after every close, whether or not it was rewarded.
        AdSlotDispatcher.preloadVideoAds(impl.getAdInfo());
        SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
    }
}
