/*
 * Checks how AdPayload and AdFieldReader fill a payload's title, package name, link and app flag
 * from each network's loaded ad objects. AdPayload's from methods build a payload for a slot and
 * unit, and fall back to AdFieldReader when fixed fields are missing. AdFieldReader's fill methods
 * read configured fields into a given payload, and needsFallback decides when they are needed.
 * Every test reads an ad right after its load call. The listener helper records the first argument
 * of every callback and is shared with AdUnionExample.
 */
package com.lannevel.union.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adnet.Node;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.lannevel.adx.sdk.AdxServer;
import com.noah.api.RewardedVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.AdBase;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The payload filled from the networks' ads (the stand-ins, answering from the ad inventory). */
@RunWith(RobolectricTestRunner.class)
public class AdPayloadTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** A listener that keeps what its callbacks are given. */
    public static <T> T listener(Class<T> type, List<Object> given) {
        // A dynamic proxy over the listener interface: any call with arguments records its first
        // one and returns null. Because of that null, a listener method with a primitive return
        // type would fail when the proxy call returns.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Callbacks with no arguments are not recorded.
                    if (args != null) {
                        given.add(args[0]);
                    }
                    return null;
                }));
    }

    private static void assertFilled(String title, String packageName, String link, AdPayload payload) {
        assertEquals(title, payload.title);
        assertEquals(packageName, payload.packageName);
        assertEquals(link, payload.link);
        // isApp must match whether a package name is expected; an empty package name means a web
        // page.
        assertEquals(!packageName.isEmpty(), payload.isApp);
    }

    @Test
    public void eachNetworksAdFillsThePayload() {
        RewardVideoAD gdtAd = new RewardVideoAD(null, "gdt_reward_1",
                listener(RewardVideoADListener.class, new ArrayList<>()));
        gdtAd.loadAD();
        AdPayload gdt = AdPayload.fromGdtRewardVideo(1001, "gdt_reward_1", gdtAd);
        assertFilled("Tower Defense: build your castle", "com.example.castletd",
                "https://ads.example.com/apk/gdt-reward-1.apk", gdt);
        assertEquals("gdt", gdt.source);
        assertEquals(1500, gdt.ecpm);
        // The duration is compared with a delta of 0, so it must match exactly.
        assertEquals(30000, gdt.videoDuration, 0);
        // The fixed fields were found, so the configured fallback did not run.
        assertEquals(0, gdt.flags);

        List<Object> loaded = new ArrayList<>();
        KsAdSDK.init(RuntimeEnvironment.getApplication(), new SdkConfig.Builder().appId("ks_app_1").build());
        KsAdSDK.getLoadManager().loadRewardVideoAd(new KsScene.Builder(7003).build(),
                listener(KsLoadManager.RewardVideoAdListener.class, loaded));
        // The reward listener is given a list of ads; the last recorded argument is that list, and
        // its first entry is the ad.
        KsRewardVideoAd ksAd = (KsRewardVideoAd) ((List<?>) loaded.get(loaded.size() - 1)).get(0);
        assertFilled("Farm life simulator", "com.example.happyfarm", "https://ads.example.com/apk/7003.apk",
                AdPayload.fromKsRewardVideo(1001, "7003", ksAd));

        loaded.clear();
        RewardedVideoAd.getAd(null, "noah_reward_1", listener(RewardedVideoAd.AdListener.class, loaded));
        assertFilled("Card battle: collect heroes", "com.example.herocards",
                "https://ads.example.com/apk/noah-reward-1.apk",
                AdPayload.fromNoahRewardVideo(1001, "noah_reward_1", (RewardedVideoAd) loaded.get(0)));
    }

    @Test
    public void configuredFieldsFillTheFallback() {
        RewardVideoAD reward = new RewardVideoAD(null, "gdt_reward_1",
                listener(RewardVideoADListener.class, new ArrayList<>()));
        reward.loadAD();
        AdPayload payload = AdFieldReader.fillFromGdtReward(reward, new AdPayload());
        assertFilled("Tower Defense: build your castle", "com.example.castletd",
                "https://ads.example.com/apk/gdt-reward-1.apk", payload);
        assertEquals(30000, payload.videoDuration, 0);
        // Called directly, the fallback leaves flags at 2, unlike the 0 from fromGdtRewardVideo
        // above.
        assertEquals(2, payload.flags);

        SplashAD splash = new SplashAD(null, "gdt_splash_1", listener(SplashADListener.class, new ArrayList<>()), 3000);
        splash.fetchAdOnly();
        // The splash has an empty package name, so it is a page: isApp is false and the link is a
        // page URL.
        assertFilled("Fresh coffee delivered", "", "https://ads.example.com/page/gdt-splash-1",
                AdFieldReader.fillFromGdtSplash(splash, new AdPayload()));

        UnifiedInterstitialAD interstitial = new UnifiedInterstitialAD(null, "gdt_interstitial_1",
                listener(UnifiedInterstitialADListener.class, new ArrayList<>()));
        interstitial.loadAD();
        // The interstitial gives the same fields whether the full flag is true or false.
        for (boolean full : new boolean[]{true, false}) {
            assertFilled("Puzzle of the day", "com.example.dailypuzzle",
                    "https://ads.example.com/apk/gdt-interstitial-1.apk",
                    AdFieldReader.fillFromGdtInterstitial(interstitial, new AdPayload(), full));
        }

        List<Object> views = new ArrayList<>();
        new NativeExpressAD(RuntimeEnvironment.getApplication(), new ADSize(-1, -2), "gdt_express_1",
                listener(NativeExpressAD.NativeExpressADListener.class, views)).loadAD(1);
        // The express listener records the list of views it was given, and the first view in that
        // list is read.
        NativeExpressADView view = (NativeExpressADView) ((List<?>) views.get(0)).get(0);
        assertFilled("Weather radar, no ads", "com.example.clearsky",
                "https://ads.example.com/apk/gdt-express-1.apk",
                AdFieldReader.fillFromGdtNativeExpress(view, new AdPayload()));
    }

    @Test
    public void anAppsLinkStaysWithoutAnInvokeUrl() {
        RewardVideoAD ad = new RewardVideoAD(null, "gdt_reward_1", listener(RewardVideoADListener.class, new ArrayList<>()));
        ad.loadAD();
        // Removes customized_invoke_url from the ad's JSON and writes the edited JSON back into
        // the ad through Node.put. Both readers must still return the app's download link.
        JSONObject json = AdBase.json(ad.ad);
        json.remove("customized_invoke_url");
        Node.put(ad, "^^a a m ^M", json);
        String link = "https://ads.example.com/apk/gdt-reward-1.apk";
        assertFilled("Tower Defense: build your castle", "com.example.castletd", link,
                AdPayload.fromGdtRewardVideo(1001, "gdt_reward_1", ad));
        assertFilled("Tower Defense: build your castle", "com.example.castletd", link,
                AdFieldReader.fillFromGdtReward(ad, new AdPayload()));
    }

    @Test
    public void onlyAnIncompleteAdAsksForTheFallback() {
        // A new payload is incomplete in two ways. Marked as an app, it lacks a package name; left
        // as a page, it lacks a title. Filling in the missing field is enough to make
        // needsFallback return false.
        AdPayload payload = new AdPayload();
        payload.isApp = true;
        assertTrue("an app without its package", AdFieldReader.needsFallback(payload));
        payload.packageName = "com.example.castletd";
        assertFalse(AdFieldReader.needsFallback(payload));

        payload = new AdPayload();
        assertTrue("a page without its title", AdFieldReader.needsFallback(payload));
        payload.title = "Fresh coffee delivered";
        assertFalse(AdFieldReader.needsFallback(payload));
    }
}
