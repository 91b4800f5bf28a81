/*
 * Stand-in for the "smb" ad network's SDK, which the code names nowhere (only the smb adapter,
 * SmbAdHandler, calls it) and which can't be had: a load answers with the unit's ad from the ad
 * inventory (adnet.Inventory), or the network's no-ad error; win and loss notices are recorded in
 * notices.
 */
package com.smb.ads;

import adnet.Inventory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SmbAd {

    /** Told of a load's result, then of its ad's show, click and close. */
    public interface AdListener {
        void onAdLoaded(SmbAd ad);

        void onAdError(int code, String message);

        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    /** The ad, from the inventory. */
    public final JSONObject ad;
    /** What the project told this ad, in order: "win ...", "loss ...". */
    public final List<String> notices = new ArrayList<>();

    private SmbAd(JSONObject ad) {
        this.ad = ad;
    }

    public static void load(String unitId, AdListener listener) {
        JSONObject ad = Inventory.find(unitId);
        if (ad == null) {
            listener.onAdError(204, "no ad for " + unitId);
        } else {
            listener.onAdLoaded(new SmbAd(ad));
        }
    }

    /** The ad's price, in fen. */
    public int getEcpm() {
        return ad.optInt("ecpm");
    }

    public void sendWinNotice(int price, int secondPrice) {
        notices.add("win " + price + " " + secondPrice);
    }

    public void sendLossNotice(int winPrice, int reason) {
        notices.add("loss " + winPrice + " " + reason);
    }
}
