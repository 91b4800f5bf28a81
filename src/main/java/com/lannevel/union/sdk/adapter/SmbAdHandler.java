/*
 * Loads one kind of smb ad and wraps it in one of three ways. Reward requests get a
 * RewardVideoHolder, full-screen and "srw" requests get a FullScreenAdImpl, and splash fetches get
 * a SplashAdImpl. Each load fills an AdPayload through OpAdHandler.fill and answers through
 * OpAdHandler's loaded/failed helpers, except the splash, which answers its listener directly. The
 * load listener keeps the show time and reads it back on close to report the exposure. Win and
 * loss notices go to the wrapped SmbAd through OpAdHandler.notice; smbAd() finds that SmbAd, and
 * the SDK ad is stored on its wrapper when it loads.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;
import com.smb.ads.SmbAd;

/**
 * The "smb" network's adapter. Its SDK serves one kind of ad, whose payload carries only the slot
 * (AdPayload.fromSmbSlot); the adapter loads it as a reward video, a full-screen (or "srw"
 * splash-as-full-screen) ad or a splash. Win/loss notices go to the ad with the prices in fen.
 */
public final class SmbAdHandler {

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request) {
        // The reward flag decides the wrapper type and, later, the reward and close handling.
        load(slot, request, true);
    }

    public static void loadFullScreenVideo(UnionAdSlot slot, AdRequest request) {
        load(slot, request, false);
    }

    /** The "srw" (splash-as-full-screen) load: the same full-screen ad. */
    public static void loadSplashAd(UnionAdSlot slot, AdRequest request) {
        load(slot, request, false);
    }

    /** Loads the smb ad for a reward request into a RewardVideoHolder, else into a FullScreenAdImpl. */
    private static void load(final UnionAdSlot slot, final AdRequest request, final boolean reward) {
        // In bidding mode an existing cached reward ad for this unit ends the request at once (60007).
        if (reward && request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            // The strategy moves on to the next source with startLoad only when onError returns
            // false; otherwise nothing more happens for this request.
            if (request.strategy != null && !request.strategy.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                request.strategy.startLoad("smb");
            }
            return;
        }
        AdEventReporter.cacheOrReportSlot(slot, "smb", request.isBidding);
        // Exactly one of holder and impl is non-null, picked by reward, and every callback below
        // branches on that same flag.
        final RewardVideoHolder holder = reward ? new RewardVideoHolder("smb") : null;
        final FullScreenAdImpl impl = reward ? null : new FullScreenAdImpl(null, "smb");
        SmbAd.load(slot.getUnitId(), new SmbAd.AdListener() {

            // Set on show and read on close, so the exposure time is measured per loaded ad.
            private long shownAt;

            @Override
            public void onAdLoaded(SmbAd ad) {
                // fill uses ad.getEcpm() only when the slot's wf_switch is "2". For example, an
                // eCPM of 1234 fen gives cpm "12.34"; otherwise the slot's configured cpm is kept.
                AdPayload payload = OpAdHandler.fill(AdPayload.fromSmbSlot(slot.getSlotId(), slot.getUnitId()),
                        slot, request.origin, ad.getEcpm());
                if (reward) {
                    // The SdkAd is stored on its wrapper before loaded() runs, so smbAd() can
                    // reach it when a bidding notice arrives.
                    holder.smbAd = ad;
                    holder.setAdInfo(payload);
                } else {
                    impl.smbAd = ad;
                    impl.setAdInfo(payload);
                }
                // loaded reports the fill, resets createTime, and hands the wrapper to the
                // strategy in bidding mode or to the matching reward or full-screen listener
                // otherwise.
                OpAdHandler.loaded(request, reward ? holder : impl);
            }

            @Override
            public void onAdError(int code, String message) {
                // This overload also reports the third-party drop before passing the error to the
                // strategy or the listeners.
                OpAdHandler.failed(slot, request, "smb", code, message);
            }

            @Override
            public void onAdShow() {
                shownAt = System.currentTimeMillis();
                AdEventReporter.reportAdImpress((reward ? holder : impl).getAdInfo());
                if (reward && holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdShow();
                } else if (!reward && impl.getAdInteractionListener() != null) {
                    impl.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                // The click is reported before the host listener hears of it, which is the reverse
                // of the show order.
                AdEventReporter.reportAdClick((reward ? holder : impl).getAdInfo());
                if (reward && holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdVideoBarClick();
                } else if (!reward && impl.getAdInteractionListener() != null) {
                    impl.getAdInteractionListener().onAdVideoBarClick();
                }
            }

            /** The ad tells no reward of its own: as with GDT's full-screen splash, its close verifies it. */
            @Override
            public void onAdClose() {
                if (reward) {
                    // The reward is verified and reported before closed() shows the watch-again
                    // dialog, reports the close and exposure and starts the next preload.
                    OpAdHandler.rewarded(holder);
                    OpAdHandler.closed(holder, shownAt);
                    return;
                }
                AdEventReporter.reportAdClose(impl.getAdInfo());
                AdEventReporter.reportExposure(impl.getAdInfo(), System.currentTimeMillis() - shownAt);
                if (impl.getAdInteractionListener() != null) {
                    impl.getAdInteractionListener().onAdClose();
                    // A full-screen close always counts as verified, with no show-duration check.
                    // The host hears onAdClose first, then onRewardVerify(true, 0, "").
                    impl.getAdInteractionListener().onRewardVerify(true, 0, "");
                }
            }
        });
    }

    public static void loadSplashFetch(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                                       final AdLoadStrategy strategy, final String origin, long timeout, final boolean isBidding) {
        // The splash path reports the real slot instead of calling cacheOrReportSlot. A loaded ad
        // goes only to the listener, never to the strategy, even when isBidding is set.
        AdEventReporter.reportRealSlot(slot, "smb");
        final SplashAdImpl splashAd = new SplashAdImpl("smb");
        SmbAd.load(slot.getUnitId(), new SmbAd.AdListener() {

            @Override
            public void onAdLoaded(SmbAd ad) {
                AdPayload payload = OpAdHandler.fill(AdPayload.fromSmbSlot(slot.getSlotId(), slot.getUnitId()),
                        slot, origin, ad.getEcpm());
                splashAd.setSmbAd(ad);
                splashAd.setAdInfo(payload);
                // Same fill report and createTime reset as OpAdHandler.loaded, but no reportAdShow
                // follows.
                AdEventReporter.reportFill(payload);
                payload.createTime = 0;
                if (listener != null) {
                    listener.onLoad(splashAd);
                }
            }

            /** As GdtAdapter answers a splash's load error: the strategy's next source, else the listener. */
            @Override
            public void onAdError(int code, String message) {
                // While the strategy has not finished loading it takes the next source. Otherwise
                // the listener gets the code with the message behind a prefix.
                OpAdHandler.failed(slot, strategy, isBidding, "smb", code, message,
                        listener == null ? null : () -> listener.onError(code, "smb请求开屏广告失败 " + message));
            }

            @Override
            public void onAdShow() {
                AdEventReporter.reportAdImpress(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onAdClick() {
                AdEventReporter.reportAdClick(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdClick(null);
                }
            }

            @Override
            public void onAdClose() {
                // The SDK's close is reported and passed on as the splash's time-over.
                AdEventReporter.reportTimeOver(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdTimeOver();
                }
            }
        });
    }

    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        // smbAd() gives null for a wrapper without an smb ad, so no notice is sent for it.
        SmbAd ad = smbAd(winAd);
        if (ad != null) {
            OpAdHandler.notice("smb", slotId, winAd, otherAd, true,
                    price -> ad.sendWinNotice(((UnionAd) winAd).getAdInfo().ecpm, price));
        }
    }

    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        SmbAd ad = smbAd(lossAd);
        if (ad != null) {
            // A loss notice sends the price that beat it with reason code 1.
            OpAdHandler.notice("smb", slotId, winAd, lossAd, false, price -> ad.sendLossNotice(price, 1));
        }
    }

    /** The smb ad in a reward, full-screen or splash ad, else null. */
    private static SmbAd smbAd(Object ad) {
        // Checks the reward holder first, then the full-screen wrapper, then the splash wrapper.
        return ad instanceof RewardVideoHolder ? ((RewardVideoHolder) ad).smbAd
                : ad instanceof FullScreenAdImpl ? ((FullScreenAdImpl) ad).smbAd
                : ad instanceof SplashAdImpl ? ((SplashAdImpl) ad).getSmbAd() : null;
    }
}
