/*
 * Stand-in for the HeyTap SDK's reward video ad, which can't be had: a load answers with the unit's
 * ad from the inventory, or the SDK's no-ad error; win and loss notices are recorded in notices.
 * The ad's JSON (GDT's keys, which the project reads from it too) sits at mRewardVideoAdImpl, b, o
 * (L one class up), where the project reads it.
 */
package com.heytap.msp.mobad.api.ad;

import adnet.Inventory;
import adnet.Node;

import com.qq.e.comm.AdBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoAd {

    /** Told of the load's result, then of the ad's show, click, reward, video end and close. */
    public interface AdListener {
        void onAdLoaded();

        void onAdFailed(int code, String message);

        void onAdShow();

        void onAdClick();

        void onReward();

        void onVideoComplete();

        void onAdClose();
    }

    private final String posId;
    private final AdListener listener;
    private Object mRewardVideoAdImpl;
    /** The loaded ad, from the inventory; null before a load or when the inventory has none. */
    public JSONObject ad;
    /** What the project told this ad, in order: "win ...", "loss ...". */
    public final List<String> notices = new ArrayList<>();

    public RewardVideoAd(String posId, AdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The listener hears before loadAd returns here, unlike the real SDK, which answers after its
     * network request.
     */
    public void loadAd() {
        ad = Inventory.find(posId);
        if (ad == null) {
            listener.onAdFailed(10003, "no ad for " + posId);
            return;
        }
        mRewardVideoAdImpl = Node.put(null, "b o ^L", AdBase.json(ad));
        listener.onAdLoaded();
    }

    /** The ad's price, in fen. */
    public int getECPM() {
        return ad != null ? ad.optInt("ecpm") : -1;
    }

    public void notifyWin(int price, int secondPrice) {
        notices.add("win " + price + " " + secondPrice);
    }

    public void notifyLoss(int winPrice, int reason) {
        notices.add("loss " + winPrice + " " + reason);
    }
}
