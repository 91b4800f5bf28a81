package com.lannevel.union.sdk.ad;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;

/** The GDT reward listener of one load: it owns the load's holder, whose ad is set before the load. */
public abstract class RewardVideoCallback implements RewardVideoADListener {

    /**
     * Created with the callback, so each load has its own holder naming "gdt".
     */
    public final RewardVideoHolder holder = new RewardVideoHolder("gdt");
    /** Whether the ad's first click on an app was reported. */
    protected boolean clickReported;
}
