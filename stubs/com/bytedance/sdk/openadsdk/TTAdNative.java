/*
 * Stand-in for the CSJ SDK's ad loader, which can't be had: a load answers with the unit's ad from
 * the ad inventory (adnet.Inventory), or CSJ's no-ad error (20001). The inventory holds one ad per
 * unit, so a list load gives one ad whatever the count.
 */
package com.bytedance.sdk.openadsdk;

import adnet.Inventory;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener extends ErrorListener {
        void onSplashAdLoad(CSJSplashAd ad);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        TTAdImpl ad = load(slot, listener, false);
        if (ad != null) {
            listener.onRewardVideoAdLoad(ad);
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        TTAdImpl ad = load(slot, listener, false);
        if (ad != null) {
            listener.onFullScreenVideoAdLoad(ad);
        }
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        TTAdImpl ad = load(slot, listener, false);
        if (ad != null) {
            listener.onNativeExpressAdLoad(Collections.singletonList(ad));
        }
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        TTAdImpl ad = load(slot, listener, false);
        if (ad != null) {
            listener.onFeedAdLoad(Collections.singletonList(ad));
        }
    }

    /** The inventory's ads do not expire, so the timeout (ms) is never reached. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        TTAdImpl ad = load(slot, listener, true);
        if (ad != null) {
            listener.onSplashAdLoad(ad);
        }
    }

    /** The unit's ad, or null once the listener has CSJ's no-ad error. */
    private static TTAdImpl load(AdSlot slot, ErrorListener listener, boolean splash) {
        JSONObject ad = Inventory.find(slot.codeId);
        if (ad == null) {
            listener.onError(20001, "no ad for " + slot.codeId);
            return null;
        }
        return new TTAdImpl(ad, splash);
    }
}
