package com.lannevel.union.sdk.adapter;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.AdRequest;

/**
 * The HeyTap ("op") network's adapter. Until its load is written it is answered as a load error:
 * the waterfall tries its next source, or the caller's listener hears it.
 */
public final class OpAdHandler {

    private static final int NO_AD = -1;
    private static final String NO_AD_MSG = "op: no ad";

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request) {
        // body: issue 11
        failed(request);
    }

    public static void reportBiddingWin(long slotId, Object winAd, Object otherAd) {
        // body: issue 11
    }

    public static void reportBiddingLoss(long slotId, Object winAd, Object lossAd) {
        // body: issue 11
    }

    /** As GdtAdapter answers a request's load error: the strategy's next source, else the listeners. */
    private static void failed(AdRequest request) {
        if (request.strategy != null) {
            if (!request.strategy.onError(NO_AD, NO_AD_MSG)) {
                request.strategy.startLoad("op");
            }
        } else if (request.rewardListener != null) {
            request.rewardListener.onError(NO_AD, NO_AD_MSG);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(NO_AD, NO_AD_MSG);
        }
    }
}
