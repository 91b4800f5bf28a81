package com.lannevel.union.sdk.adapter;

import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.function.IntConsumer;

/**
 * The HeyTap ("op") network's adapter: loads its reward video ads and sends their win/loss notices
 * (prices in fen). Its package helpers (the payload's slot fields, a request's answer, the notice
 * with the rival's price, a load error) serve the other adapters too.
 */
public final class OpAdHandler {

    /**
     * Loads one HeyTap reward video for the slot's unit. The answer reaches the request only
     * through loaded() or failed(), never by return value.
     */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // In bidding mode an existing cached ad for this unit ends the request at once (60007).
        if (request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            // Only a false answer from onError makes the strategy start loading from "op". Without
            // a strategy this early return answers no listener.
            if (request.strategy != null && !request.strategy.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                request.strategy.startLoad("op");
            }
            return;
        }
        AdEventReporter.cacheOrReportSlot(slot, "op", request.isBidding);
        // The callbacks read the holder's ad, which is set before the load.
        final RewardVideoHolder holder = new RewardVideoHolder("op");
        holder.opRewardAd = new RewardVideoAd(slot.getUnitId(), new RewardVideoAd.AdListener() {

            // This is set on show, and closed() measures the exposure as the close time minus this
            // value.
            private long shownAt;
            // This flag belongs to one loaded ad, so repeated clicks report the download start and
            // cache the payload only once.
            private boolean clickReported;

            @Override
            public void onAdLoaded() {
                // getECPM is read after the load, and fill() uses it only when the slot's
                // wf_switch is "2".
                holder.setAdInfo(fill(AdPayload.fromHeytapRewardVideo(slot.getSlotId(), slot.getUnitId(),
                        holder.opRewardAd), slot, request.origin, holder.opRewardAd.getECPM()));
                loaded(request, holder);
            }

            @Override
            public void onAdFailed(int code, String message) {
                failed(slot, request, "op", code, message);
            }

            @Override
            public void onAdShow() {
                shownAt = System.currentTimeMillis();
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
                AdEventReporter.reportAdClick(holder.getAdInfo());
                // An app ad's first click starts its download, kept for the install's attribution.
                if (holder.getAdInfo().isApp && !clickReported) {
                    AdEventReporter.reportDownloadStart(holder.getAdInfo());
                    GdtAdapter.cacheAdInfo(holder.getAdInfo().packageName, holder.getAdInfo());
                    clickReported = true;
                }
            }

            @Override
            public void onReward() {
                rewarded(holder);
            }

            @Override
            public void onVideoComplete() {
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportAdComplete(holder.getAdInfo());
            }

            @Override
            public void onAdClose() {
                closed(holder, shownAt);
            }
        });
        holder.opRewardAd.loadAd();
    }

    /**
     * Only an op reward ad gets a win notice, which carries its own ecpm and the rival's price in
     * fen.
     */
    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        RewardVideoAd ad = opAd(winAd);
        if (ad != null) {
            notice("op", slotId, winAd, otherAd, true,
                    price -> ad.notifyWin(((UnionAd) winAd).getAdInfo().ecpm, price));
        }
    }

    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        RewardVideoAd ad = opAd(lossAd);
        if (ad != null) {
            // The loser is told the winner's price in fen. Nothing is sent when lossAd holds no
            // HeyTap ad.
            notice("op", slotId, winAd, lossAd, false, price -> ad.notifyLoss(price, 1));
        }
    }

    /** The HeyTap ad of an op reward ad, else null. */
    private static RewardVideoAd opAd(Object ad) {
        // A RewardVideoHolder loaded by another network gives its unset opRewardAd, so no notice
        // goes out.
        return ad instanceof RewardVideoHolder ? ((RewardVideoHolder) ad).opRewardAd : null;
    }

    /**
     * Fills an ad's payload from its slot, as every adapter does: the cpm is the network's eCPM
     * (fen, given in yuan) when the slot's wf_switch is "2", else the slot's cpm.
     */
    static AdPayload fill(AdPayload payload, UnionAdSlot slot, String origin, int ecpm) {
        payload.origin = origin;
        payload.appInfo = slot.getAppInfo();
        payload.webInfo = slot.getWebInfo();
        if ("2".equals(slot.getWf_switch())) {
            payload.ecpm = ecpm;
            // For example, 1234 fen gives "12.34". In a locale with a comma decimal separator
            // String.format gives "12,34", so the comma is replaced.
            payload.cpm = String.format("%.2f", ecpm / 100.0f).replace(",", ".");
        } else {
            // Here payload.ecpm keeps whatever the payload factory set.
            payload.cpm = slot.getCpm();
        }
        payload.serverData = slot.getAd_online_staus();
        payload.rank = slot.getWf_switch();
        payload.wfSort = slot.getWf_sort();
        payload.validTime = slot.getValid_time();
        // This is the time in milliseconds since the slot began fetching. loaded() zeroes it right
        // after the fill report, so only that report carries the load time.
        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
        payload.pageIndex = slot.getReq_count();
        payload.index = slot.getRty_cn();
        payload.showing = slot.isIs_force();
        return payload;
    }

    /** Answers a request with its loaded ad: the strategy in bidding mode, else the listener. */
    static void loaded(AdRequest request, UnionAd ad) {
        AdEventReporter.reportFill(ad.getAdInfo());
        ad.getAdInfo().createTime = 0;
        if (!request.isBidding) {
            // Outside bidding, the load is also reported as a show.
            AdEventReporter.reportAdShow(ad.getAdInfo());
        }
        // A bidding request without a strategy falls through to the listeners. An ad of neither
        // video type reaches no one.
        if (request.strategy != null && request.isBidding) {
            request.strategy.onAdLoaded(ad);
        } else if (ad instanceof UnionRewardVideoAd && request.rewardListener != null) {
            request.rewardListener.onLoad((UnionRewardVideoAd) ad);
        } else if (ad instanceof UnionFullScreenVideoAd && request.fullScreenListener != null) {
            request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
        }
    }

    /** As GdtAdapter answers a request's load error: the strategy's next source, else the listeners. */
    static void failed(UnionAdSlot slot, AdRequest request, String source, int code, String message) {
        if (!request.isBidding) {
            // The slot error always carries 60007, with the network's own code and message in its
            // text.
            AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + message);
        }
        AdEventReporter.reportThirdPartyDrop(slot, source, code, message);
        // A strategy takes precedence over both listeners, and the reward listener takes
        // precedence over the full-screen one.
        if (request.strategy != null) {
            if (!request.strategy.onError(code, message)) {
                request.strategy.startLoad(source);
            }
        } else if (request.rewardListener != null) {
            request.rewardListener.onError(code, message);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(code, message);
        }
    }

    /** A listener's load error: reported (outside bidding), then the strategy's next source, else the listener. */
    static void failed(UnionAdSlot slot, AdLoadStrategy strategy, boolean isBidding, String source, int code, String message,
                       Runnable listenerError) {
        if (!isBidding) {
            AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + message);
        }
        // Unlike the request form, this reports no third-party drop and does not ask onError. A
        // strategy that is done hands the error to listenerError.
        if (strategy != null && !strategy.isLoadDone()) {
            strategy.startLoad(source);
        } else if (listenerError != null) {
            listenerError.run();
        }
    }

    /** A reward ad's reward: verified to the host (type 2 in the two-step reward mode) and reported. */
    static void rewarded(RewardVideoHolder holder) {
        if (holder.getAdInteractionListener() != null) {
            // The reward type is 2 in the two-step mode, else 1, and the verify is always true.
            holder.getAdInteractionListener().onRewardVerify(true, AdCache.twoStepReward ? 2 : 1, 0, "");
        }
        AdEventReporter.reportAdReward(holder.getAdInfo());
    }

    /** A reward ad's close: the watch-again dialog, the close and exposure reports, the next preload. */
    static void closed(RewardVideoHolder holder, long shownAt) {
        // The dialog comes first and the preload comes last, after both reports.
        FeedDialogUtils.showAgainDialog(holder.getAdInteractionListener(), holder.getAdInfo());
        AdEventReporter.reportAdClose(holder.getAdInfo());
        AdEventReporter.reportExposure(holder.getAdInfo(), System.currentTimeMillis() - shownAt);
        AdSlotDispatcher.preloadVideoAds(holder.getAdInfo());
    }

    /**
     * Sends source's ad (winAd on a win, otherAd on a loss) its notice with the rival's price in fen:
     * the rival's cpm ("1" stands for its slot's lowest cpm), or the slot's average cpm without a
     * rival. For two reward ads the bidding helper may settle on another price, which then goes to
     * otherAd's payload as cost price. A failure is reported, never thrown.
     */
    static void notice(String source, long slotId, Object winAd, Object otherAd, boolean win, IntConsumer send) {
        String event = win ? "third_bidding_win" : "third_bidding_loss";
        try {
            Object rival = win ? otherAd : winAd;
            double price;
            // A rival without a payload counts as no rival.
            if (rival instanceof UnionAd && ((UnionAd) rival).getAdInfo() != null) {
                AdPayload info = ((UnionAd) rival).getAdInfo();
                // This converts yuan to fen, so a cpm of "12.34" gives 1234.0. A null or
                // non-numeric cpm throws, the exception is caught below, and then no notice is
                // sent.
                price = Double.parseDouble("1".equals(info.cpm)
                        ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(info.slotId)) : info.cpm) * 100.0;
            } else {
                price = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
            }
            // Only a pair of reward ads is settled. An empty settled source keeps the price worked
            // out above.
            if (winAd instanceof UnionRewardVideoAd && otherAd instanceof UnionRewardVideoAd) {
                BiddingReportData settled = win
                        ? BiddingHelper.resolveBiddingWin(source, (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) otherAd)
                        : BiddingHelper.resolveBiddingLoss(source, (UnionRewardVideoAd) winAd, (UnionRewardVideoAd) otherAd);
                if (!TextUtils.isEmpty(settled.getSource())) {
                    price = settled.getReportCpm() * 100.0;
                    ((UnionRewardVideoAd) otherAd).getAdInfo().costPrice = "" + price / 100.0;
                    ((UnionRewardVideoAd) otherAd).getAdInfo().discount = settled.getSource();
                }
            }
            // The cast truncates toward zero, so 1234.9 becomes 1234.
            send.accept((int) price);
            // This report is sent only after send returns. If send throws, the failure is reported
            // as an error instead.
            AdEventReporter.reportThirdBidding(source, slotId,
                    winAd instanceof UnionAd ? ((UnionAd) winAd).getAdInfo() : null, otherAd, event);
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError(source, slotId, event, e.getLocalizedMessage());
        }
    }
}
