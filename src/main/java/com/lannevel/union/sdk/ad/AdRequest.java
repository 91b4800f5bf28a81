package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One reward or full-screen request of a waterfall's loader, shared with the network adapters it
 * calls: who is told of the result, and the waterfall's state (its round's counters shared by all
 * its loaders).
 */
public class AdRequest {

    /** The waterfall the adapters hand their result or failure to; null for a direct load. */
    public AdLoadStrategy strategy;
    public UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    public UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
    /** A bidding or preload request: the ad goes to the strategy's cache, not to a listener. */
    public boolean isBidding;
    /** What led to this request (the source tried before), reported as the ad's origin. */
    public String origin = "";
    /**
     * forLoader does not copy strategy, origin or loading. A new loader starts with a null
     * strategy, an empty origin and loading false.
     */
    public boolean loading;
    /** Loads that succeeded and that failed in the waterfall's current round. */
    public final AtomicInteger loadCount;
    public final AtomicInteger failCount;

    /**
     * Starts a new round with fresh counters at 0.
     */
    public AdRequest() {
        this(new AtomicInteger(), new AtomicInteger());
    }

    private AdRequest(AtomicInteger loadCount, AtomicInteger failCount) {
        this.loadCount = loadCount;
        this.failCount = failCount;
    }

    /** A request of one more loader in the same round, for its own strategy: this one's listeners, kind and counters. */
    public AdRequest forLoader() {
        // The counters are shared, not copied, so a load counted by one loader is seen by every
        // loader in the round.
        AdRequest request = new AdRequest(loadCount, failCount);
        request.rewardListener = rewardListener;
        request.fullScreenListener = fullScreenListener;
        request.isBidding = isBidding;
        return request;
    }
}
