/*
 * Stand-in for the common part of the NOAH SDK's ads, which can't be had: one ad of the inventory;
 * its assets map (1021: the ad's JSON, as text) is what the project reads by reflection. Win and
 * loss notices are recorded in notices.
 */
package com.noah.api;

import adnet.Inventory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class NoahAdBase {

    /** The ad, from the inventory. */
    public final JSONObject ad;
    /** What the project told this ad, in order: "win ...", "loss ...". */
    public final List<String> notices = new ArrayList<>();
    private final String sessionId = UUID.randomUUID().toString();

    NoahAdBase(JSONObject ad) {
        this.ad = ad;
    }

    interface ErrorListener {
        void onAdError(AdError error);
    }

    /** The unit's ad from the inventory; without one, the listener gets the SDK's no-ad error. */
    static JSONObject find(String unitId, ErrorListener listener) {
        JSONObject ad = Inventory.find(unitId);
        if (ad == null) {
            listener.onAdError(new AdError(1001, "no ad for " + unitId));
        }
        return ad;
    }

    HashMap<Integer, Object> assets() {
        try {
            HashMap<Integer, Object> map = new HashMap<>();
            map.put(1021, new JSONObject().put("ad_content", new JSONObject()
                    .put("title", ad.optString("title")).put("app_name", ad.optString("app_name"))
                    .put("package_name", ad.optString("package")).put("site_url", ad.optString("link"))
                    .put("img_1", ad.optString("img"))
                    .put("1_video_aliyun", new JSONObject().put("LD", ad.optString("video")).toString())
                    .put("1_video_duration", String.valueOf(ad.optInt("duration")))).toString());
            return map;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public double getPrice() {
        return ad.optInt("ecpm");
    }

    /** The app's info for an app ad, else null. */
    public DownloadApkInfo getDownloadApkInfo() {
        if (!ad.optBoolean("app")) {
            return null;
        }
        DownloadApkInfo info = new DownloadApkInfo();
        info.appName = ad.optString("app_name");
        return info;
    }

    public void sendNotification(boolean win, int ecpm, int reason, BiddingInfoList rivals) {
        notices.add((win ? "win " : "loss ") + ecpm + " " + reason + " " + rivals);
    }
}
