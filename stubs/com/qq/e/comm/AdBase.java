/*
 * Stand-in for the common part of the GDT SDK's ad objects (NativeUnifiedADData, RewardVideoAD,
 * SplashAD, UnifiedInterstitialAD), which can't be had: a load takes the unit's ad from the ad
 * inventory (adnet.Inventory); win and loss notices and show calls are recorded in notices. The
 * ad's data sits in the private fields the project reads by reflection (adnet.Node, two classes
 * up).
 */
package com.qq.e.comm;

import adnet.Inventory;
import adnet.Node;

import com.qq.e.comm.util.AdError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdBase extends Node {

    /** The loaded ad, from the inventory; null before a load or when the inventory has none. */
    public JSONObject ad;
    /** What the project told this ad, in order: "win ...", "loss ...", "show". */
    public final List<String> notices = new ArrayList<>();
    private final Map<String, Object> extraInfo = new HashMap<>();

    /** Loads the unit's ad from the inventory; false when it has none. */
    public boolean load(String unitId) {
        ad = Inventory.find(unitId);
        extraInfo.put("request_id", UUID.randomUUID().toString());
        return ad != null;
    }

    /** GDT's no-ad error. */
    public static AdError noAd(String unitId) {
        return new AdError(5004, "no ad for " + unitId);
    }

    /** The inventory's ad as GDT's ad JSON: desc, customized_invoke_url, img, video,
     * video_duration, and ext for an app. */
    public static JSONObject json(JSONObject ad) {
        try {
            JSONObject json = new JSONObject().put("desc", ad.optString("title"))
                    .put("customized_invoke_url", ad.optString("link"))
                    .put("img", ad.optString("img")).put("video", ad.optString("video"))
                    .put("video_duration", ad.optInt("duration"));
            return !ad.optBoolean("app") ? json : json.put("ext", new JSONObject()
                    .put("pkg_name", ad.optString("package")).put("appname", ad.optString("app_name"))
                    .put("pkgurl", ad.optString("link")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getECPM() {
        return ad != null ? ad.optInt("ecpm") : -1;
    }

    /** The inventory gives no eCPM level. */
    public String getECPMLevel() {
        return "";
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    /**
     * These notices are only recorded, where GDT sends them to its server.
     */
    public void sendWinNotification(int price) {
        notices.add("win " + price);
    }

    public void sendWinNotification(Map<String, Object> params) {
        notices.add("win " + params);
    }

    public void sendLossNotification(int price, int reason, String winner) {
        notices.add("loss " + price + " " + reason + " " + winner);
    }

    public void sendLossNotification(Map<String, Object> params) {
        notices.add("loss " + params);
    }
}
