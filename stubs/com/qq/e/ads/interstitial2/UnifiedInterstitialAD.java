/*
 * Stand-in for the GDT SDK's interstitial ad, which can't be had: a load answers with the unit's ad
 * from the inventory (received, then rendered), or GDT's no-ad error; a show is recorded and opens
 * the ad. The ad's JSON sits at a (two classes up), a, a, c, a, c, B (I) and a, a, d, y (L one
 * class up), where the project reads it.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import adnet.Node;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.AdBase;

import org.json.JSONObject;

public class UnifiedInterstitialAD extends AdBase {

    private final String unitId;
    private final UnifiedInterstitialADListener listener;
    public VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String unitId, UnifiedInterstitialADListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void loadAD() {
        if (load(unitId)) {
            JSONObject json = json(ad);
            Node.put(Node.put(this, "^^a a a c a c B I", json), "^^a a d y ^L", json);
            listener.onADReceive();
            listener.onRenderSuccess();
        } else {
            listener.onNoAD(noAd(unitId));
        }
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /**
     * This only says whether a load found an ad; unlike GDT's, the ad never expires.
     */
    public boolean isValid() {
        return ad != null;
    }

    public void show(Activity activity) {
        notices.add("show");
        listener.onADOpened();
        listener.onADExposure();
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }
}
