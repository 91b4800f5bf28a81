/*
 * Stand-in for the GDT SDK's splash ad, which can't be had: a fetch answers with the unit's ad from
 * the inventory (it does not expire), or GDT's no-ad error; a show is recorded and presents the ad.
 * The ad's JSON sits at a (two classes up), a, a, t (M one class up) and a, a, d, e (M one class
 * up), where the project reads it.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import adnet.Node;

import com.qq.e.comm.AdBase;

import org.json.JSONObject;

public class SplashAD extends AdBase {

    private final String unitId;
    private final SplashADListener listener;
    public final int timeout;

    public SplashAD(Activity activity, String unitId, SplashADListener listener, int timeout) {
        this.unitId = unitId;
        this.listener = listener;
        this.timeout = timeout;
    }

    public void fetchAdOnly() {
        if (load(unitId)) {
            JSONObject json = json(ad);
            Node.put(Node.put(this, "^^a a a t ^M", json), "^^a a a d e ^M", json);
            listener.onADLoaded(Long.MAX_VALUE);
        } else {
            listener.onNoAD(noAd(unitId));
        }
    }

    public void fetchFullScreenAdOnly() {
        fetchAdOnly();
    }

    public boolean isValid() {
        return ad != null;
    }

    /**
     * onADDismissed never follows, unlike GDT, which calls it when the splash ends.
     */
    public void showAd(ViewGroup container) {
        notices.add("show");
        listener.onADPresent();
        listener.onADExposure();
    }

    public void showFullScreenAd(ViewGroup container) {
        showAd(container);
    }
}
