/*
 * Stand-in for the CSJ SDK's ad objects (reward video, full-screen video, express, feed, splash),
 * which can't be had: the inventory's ad; win and loss notices are recorded in notices, and the
 * interaction listener the project set is kept in listener (the SDK calls it on a show, click or
 * close). The ad's data sits in the private fields the project reads by reflection: h holds the
 * ad's bean at bj (one class up for a splash) and vq; the bean holds vb (title), je (link), uj (an
 * app's cg package, bj name, h link), qo (images, each at h) and py h (video: yv url, u, a length).
 */
package com.bytedance.sdk.openadsdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TTAdImpl implements TTRewardVideoAd, TTFullScreenVideoAd, TTNativeExpressAd, TTFeedAd, CSJSplashAd {

    /** What the project told this ad, in order: "win price", "loss price reason winner". */
    public final List<String> notices = new ArrayList<>();
    public Object listener;
    private final JSONObject ad;
    private final Map<String, Object> extraInfo = new HashMap<>();
    private final Data h;

    /** An object of the SDK's that holds the ad's data in its fields; Up's sit one class up. */
    private static class Data {
        private Object h, bj, vq, vb, je, uj, cg, qo, py, yv, u, a;

        private static class Up extends Data {
        }
    }

    TTAdImpl(JSONObject ad, boolean splash) {
        this.ad = ad;
        extraInfo.put("request_id", UUID.randomUUID().toString());
        extraInfo.put("price", ad.optInt("ecpm"));
        Data bean = new Data();
        bean.vb = ad.optString("title");
        bean.je = ad.optString("link");
        if (ad.optBoolean("app")) {
            Data app = new Data();
            app.cg = ad.optString("package");
            app.bj = ad.optString("app_name");
            app.h = ad.optString("link");
            bean.uj = app;
        }
        Data image = new Data();
        image.h = ad.optString("img");
        bean.qo = new ArrayList<>(List.of(image));
        Data video = new Data();
        video.yv = ad.optString("video");
        video.u = "";
        video.a = ad.optDouble("duration", 0);
        Data media = new Data();
        media.h = video;
        bean.py = media;
        h = splash ? new Data.Up() : new Data();
        h.bj = bean;
        h.vq = bean;
    }

    @Override
    public int getInteractionType() {
        // Only 4 (an app, from the inventory's app flag) or 3 come from this stub; the CSJ SDK
        // also reports other interaction types.
        return ad.optBoolean("app") ? 4 : 3;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return extraInfo;
    }

    @Override
    public void win(Double price) {
        notices.add("win " + price);
    }

    @Override
    public void loss(Double price, String reason, String winner) {
        notices.add("loss " + price + " " + reason + " " + winner);
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }
}
