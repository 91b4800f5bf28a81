/*
 * Stand-in for the common part of the Baidu SDK's ads, which can't be had: a load takes the unit's
 * ad from the ad inventory (adnet.Inventory), whose data then sits in AdProd objects where the
 * project reads it; win and loss notices are recorded in notices.
 */
package com.baidu.mobads.sdk.api;

import adnet.Inventory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BaiduAdBase {

    /** The SDK's no-ad error. */
    static final int NO_AD = 3040001;

    /** The loaded ad, from the inventory; null before a load or when the inventory has none. */
    public JSONObject ad;
    /** What the project told this ad, in order: "win {...}", "loss {...}". */
    public final List<String> notices = new ArrayList<>();

    /** Loads the unit's ad from the inventory; false when it has none. */
    boolean load(String adPlaceId) {
        ad = Inventory.find(adPlaceId);
        return ad != null;
    }

    static String noAd(String adPlaceId) {
        return "no ad for " + adPlaceId;
    }

    /** The ad's eCPM, in fen. */
    public String getECPMLevel() {
        return String.valueOf(ad.optInt("ecpm"));
    }

    public void biddingSuccess(LinkedHashMap<String, Object> info) {
        notices.add("win " + info);
    }

    public void biddingFail(LinkedHashMap<String, Object> info) {
        notices.add("loss " + info);
    }
}
