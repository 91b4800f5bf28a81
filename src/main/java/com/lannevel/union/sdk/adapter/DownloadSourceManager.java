package com.lannevel.union.sdk.adapter;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

/**
 * The Baidu ("ssp") network's adapter and the attribution of its ads' app installs. Until its
 * loads are written every load is answered as a load error: the waterfall tries its next source,
 * or the caller's listener hears it.
 */
public final class DownloadSourceManager {

    private static final int NO_AD = -1;
    private static final String NO_AD_MSG = "ssp: no ad";

    public static void init() {
        // body: issue 11
    }

    /** Remembers the ad a scene-3 impression showed, for the attribution of its app's install. */
    public static void recordAd(AdPayload adInfo) {
        // body: issue 11
    }

    public static boolean removeAdInfo(String packageName, int type) {
        // body: issue 11
        return false;
    }

    public static void loadNativeFeed(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener,
                                  AdLoadStrategy strategy, String origin, boolean isBidding) {
        // body: issue 11
        failed(strategy, listener == null ? null : () -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public static void loadExpressFeed(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener,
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

    /** As GdtAdapter answers a listener's load error: the strategy's next source, else the listener. */
    private static void failed(AdLoadStrategy strategy, Runnable listenerError) {
        if (strategy != null && !strategy.isLoadDone()) {
            strategy.startLoad("ssp");
        } else if (listenerError != null) {
            listenerError.run();
        }
    }

    /** As GdtAdapter answers a request's load error: the strategy's next source, else the listeners. */
    private static void failed(AdRequest request) {
        if (request.strategy != null) {
            if (!request.strategy.onError(NO_AD, NO_AD_MSG)) {
                request.strategy.startLoad("ssp");
            }
        } else if (request.rewardListener != null) {
            request.rewardListener.onError(NO_AD, NO_AD_MSG);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(NO_AD, NO_AD_MSG);
        }
    }
}
