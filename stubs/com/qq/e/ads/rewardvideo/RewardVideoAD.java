/*
 * Stand-in for the GDT SDK's reward video ad, which can't be had: a load answers with the unit's ad
 * from the inventory (loaded, then cached), or GDT's no-ad error; a show is recorded and exposes
 * the ad. The ad's JSON sits at a (two classes up), a, m (M one class up), where the project reads
 * it.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import adnet.Node;

import com.qq.e.comm.AdBase;

public class RewardVideoAD extends AdBase {

    private final String unitId;
    private final RewardVideoADListener listener;
    public ServerSideVerificationOptions verificationOptions;

    public RewardVideoAD(Context context, String unitId, RewardVideoADListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public void loadAD() {
        if (load(unitId)) {
            Node.put(this, "^^a a m ^M", json(ad));
            listener.onADLoad();
            listener.onVideoCached();
        } else {
            listener.onError(noAd(unitId));
        }
    }

    /**
     * No onReward, onVideoComplete or onADClose ever follows, unlike GDT's show.
     */
    public void showAD() {
        notices.add("show");
        listener.onADShow();
        listener.onADExpose();
    }
}
