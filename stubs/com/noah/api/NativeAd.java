/*
 * Stand-in for the NOAH SDK's native (feed) ad, which can't be had: a load answers with the unit's
 * ad (or ads) from the inventory, or the SDK's no-ad error. The assets map sits at
 * mNativeAssets.mAssets.a.bX (mMap), where the project reads it.
 */
package com.noah.api;

import android.content.Context;

import adnet.Inventory;
import adnet.Node;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NoahAdBase {

    private final Object mNativeAssets = Node.put(null, "mAssets a bX mMap", assets());
    /** The listener its load was given, which the SDK tells of the ad's show, click and close. */
    public AdListener listener;

    public interface AdListener extends ErrorListener {
        void onAdLoaded(NativeAd ad);

        void onAdLoaded(List<NativeAd> ads);

        void onAdShown(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onAdClosed(NativeAd ad);

        void onDownloadStatusChanged(NativeAd ad, int status);

        void onAdEvent(NativeAd ad, int what, Object extra);
    }

    NativeAd(JSONObject ad) {
        super(ad);
    }

    /** A unit with a list of ads in the inventory answers with them all, through the list callback. */
    public static void getAd(Context context, String unitId, AdListener listener) {
        List<JSONObject> listed = Inventory.findAll(unitId);
        if (listed.size() > 1) {
            List<NativeAd> ads = new ArrayList<>();
            for (JSONObject ad : listed) {
                ads.add(new NativeAd(ad));
                ads.get(ads.size() - 1).listener = listener;
            }
            listener.onAdLoaded(ads);
            return;
        }
        JSONObject ad = find(unitId, listener);
        if (ad != null) {
            NativeAd nativeAd = new NativeAd(ad);
            nativeAd.listener = listener;
            listener.onAdLoaded(nativeAd);
        }
    }

    public void sendWinNotification(int price) {
        notices.add("win " + price);
    }

    public void sendLossNotification(int price, int reason) {
        notices.add("loss " + price + " " + reason);
    }
}
