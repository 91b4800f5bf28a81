package com.lannevel.union.sdk.adapter;

import android.content.Context;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

/**
 * The CSJ ("tt") network's adapter. Until its loads are written every load is answered as a
 * load error: the waterfall tries its next source, or the caller's listener hears it.
 */
public final class TtAdHandler {

    private static final int NO_AD = -1;
    private static final String NO_AD_MSG = "tt: no ad";

    public static void loadBanner(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener,
                                  AdLoadStrategy strategy, String origin, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadDrawVideo(UnionAdSlot slot, AdLoadStrategy strategy,
                                     UnionDrawVideoAd.UnionDrawVideoAdListener listener, String origin, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener,
                                  AdLoadStrategy strategy, String origin, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadInteractionAd(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
                                         AdLoadStrategy strategy, String origin, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadSplashFetch(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener,
                                       AdLoadStrategy strategy, String origin, long timeout, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request) {
        // body: issue 11
        failed(request);
    }

    public static void loadFullScreenVideo(UnionAdSlot slot, AdRequest request) {
        // body: issue 11
        failed(request);
    }

    public static void loadTemplateFeed(UnionAdSlot slot, AdRequest request) {
        // body: issue 11
        failed(request);
    }

    public static void loadFeed(UnionAdSlot slot, AdRequest request) {
        // body: issue 11
        failed(request);
    }

    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        // body: issue 11
    }

    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        // body: issue 11
    }

    /** Installs the package the CSJ SDK downloaded. */
    public static void initSdk(Context context, String packageName) {
        // body: issue 11
    }

    public static boolean removeAdInfo(String packageName, int type) {
        // body: issue 11
        return false;
    }

    /** As GdtAdapter answers a listener's load error: the strategy's next source, else the listener. */
    private static void failed(AdLoadStrategy strategy, Runnable listenerError) {
        if (strategy != null && !strategy.isLoadDone()) {
            strategy.startLoad("tt");
        } else if (listenerError != null) {
            listenerError.run();
        }
    }

    /** As GdtAdapter answers a request's load error: the strategy's next source, else the listeners. */
    private static void failed(AdRequest request) {
        if (request.strategy != null) {
            if (!request.strategy.onError(NO_AD, NO_AD_MSG)) {
                request.strategy.startLoad("tt");
            }
        } else if (request.rewardListener != null) {
            request.rewardListener.onError(NO_AD, NO_AD_MSG);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(NO_AD, NO_AD_MSG);
        }
    }
}
