package com.lannevel.union.sdk.dispatch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.report.AdEventReporterTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** Units that failed in a test go to the end of their waterfall in the next: each test starts without that history. */
    @After
    public void forgetTheUnitsHistory() throws ReflectiveOperationException {
        // This reuses the reporter test's reset, so the order tests run in never changes a
        // waterfall's order.
        new AdEventReporterTest().forgetTheUnitsHistory();
    }

    private static RewardVideoHolder ad(String cpm) {
        RewardVideoHolder ad = new RewardVideoHolder("gdt");
        ad.getAdInfo().cpm = cpm;
        return ad;
    }

    private static List<String> cpms(List<UnionRewardVideoAd> ads) {
        List<String> cpms = new ArrayList<>();
        for (UnionRewardVideoAd ad : ads) {
            cpms.add(ad.getCpm());
        }
        return cpms;
    }

    @Test
    public void putKeepsTheSlotsAdsBestFirstAndEachOnce() {
        RewardVideoHolder best = ad("9");
        AdCache.put(42, ad("5"));
        // The same instance put twice is kept once, and the list stays sorted by cpm, highest
        // first.
        AdCache.put(42, best);
        AdCache.put(42, ad("7"));
        AdCache.put(42, best);
        assertEquals(List.of("9", "7", "5"), cpms(AdCache.rewardAds.get(42L)));
    }

    /** Slot 1001's waterfall: tt and gdt load side by side; both ads land in the cache, best first. */
    @Test
    public void preloadRunsTheSlotsWaterfallIntoTheCache() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        // Without this, ads left by other tests could meet the size 2 wait before this preload's
        // ads land.
        AdCache.rewardAds.remove(1001L);
        AdCache.getInstance().preLoadWfVideoAd(0, List.of(1001L), true);
        AdxServer.waitFor(() -> AdCache.rewardAds.getOrDefault(1001L, List.of()).size() == 2);
        List<UnionRewardVideoAd> cached = AdCache.rewardAds.get(1001L);
        // tt heads the list, so its ad outranks gdt's at 25.
        assertEquals("tt", cached.get(0).getAdInfo().source);
        AdPayload gdt = cached.get(1).getAdInfo();
        assertEquals("gdt", gdt.source);
        assertEquals("25", gdt.cpm);
        // wfSort is gdt's place in slot 1001's waterfall, second.
        assertEquals("2", gdt.wfSort);
        assertEquals("1", gdt.rank);
    }

    /** The head of a slot's cached ads, as "source unit cpm", once the cache holds one. */
    private static String head(Map<Long, ? extends List<? extends UnionAd>> cache, long slotId) throws Exception {
        // This returns only once the list holds an ad, so get(0) below never meets an empty list.
        AdxServer.idleUntil(() -> cache.get(slotId) != null && !cache.get(slotId).isEmpty());
        AdPayload ad = cache.get(slotId).get(0).getAdInfo();
        return ad.source + " " + ad.unitId + " " + ad.cpm;
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    /** The full-screen, feed and interstitial preloads each run their slot's waterfall; its first source fills. */
    @Test
    public void eachTypesPreloadRunsItsWaterfallIntoItsList() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        Robolectric.buildActivity(Activity.class).setup();
        AdCache.fullScreenAds.remove(1002L);
        // No reward or feed ad cached, so the feed window (WaterfallUtil.getFeedSoList) is the whole waterfall.
        for (Map<Long, List<UnionRewardVideoAd>> rewards : List.of(AdCache.rewardAds, AdCache.highestRewardAds,
                AdCache.biddingRewardAds, AdCache.newBiddingRewardAds)) {
            // Every reward map is cleared, as a cached reward ad would shrink the feed window.
            rewards.clear();
        }
        AdCache.feedAds.remove(1003L);
        AdCache.feedBiddingAds.remove(1003L);
        AdCache.interactionAds.remove(1004L);
        AdCache.getInstance().preLoadWfVideoAd(0, List.of(1002L), true);
        AdCache.getInstance().preloadFeedWf(slot(1003));
        AdCache.getInstance().preloadInteractionAdWf(slot(1004));
        assertEquals("gdt gdt_fullscreen_1 20", head(AdCache.fullScreenAds, 1002));
        assertEquals("gdt gdt_feed_1 12", head(AdCache.feedAds, 1003));
        assertEquals("gdt gdt_interstitial_1 15", head(AdCache.interactionAds, 1004));
    }

    /** Has the networks' stand-ins serve from an inventory without these units' ads, until adnet.inventory is cleared. */
    public static void serveWithout(String... units) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject inventory = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/adnet/inventory.json")), StandardCharsets.UTF_8));
        for (String unit : units) {
            // A unit's key is dropped, so that unit has no ad to serve.
            inventory.remove(unit);
        }
        // The changed inventory goes to a temp file, leaving the shared file as it is.
        Path without = Files.createTempFile("inventory", ".json");
        Files.write(without, inventory.toString().getBytes(StandardCharsets.UTF_8));
        // This property stays set for later tests until it is cleared, so each caller clears it in
        // a finally block.
        System.setProperty("adnet.inventory", without.toString());
    }

    /** Slot 1002's first source has no ad today: the preload's loader goes on to the next one, Kuaishou's. */
    @Test
    public void aSourceWithoutAnAdHandsThePreloadToTheNext() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        KsAdLoader.initSdk(RuntimeEnvironment.getApplication(), "ks_app_1", false);
        serveWithout("gdt_fullscreen_1");
        try {
            AdCache.fullScreenAds.remove(1002L);
            AdCache.getInstance().preLoadWfVideoAd(0, List.of(1002L), true);
            assertEquals("ks 7004 16", head(AdCache.fullScreenAds, 1002));
            // The cached ad came from ks, but its origin stays gdt, the source the preload started
            // with.
            assertEquals("gdt", AdCache.fullScreenAds.get(1002L).get(0).getAdInfo().origin);
        } finally {
            System.clearProperty("adnet.inventory");
        }
    }

    /**
     * Slot 1001's two loaders: tt's and gdt's units have no ad, so the next round loads the exchange's
     * and Kuaishou's entries side by side; each ad is cached under its own entry's unit, cpm and position.
     */
    @Test
    public void eachLoaderOfAPreloadCachesItsAdUnderItsOwnEntry() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        KsAdLoader.initSdk(RuntimeEnvironment.getApplication(), "ks_app_1", false);
        serveWithout("tt_reward_1", "gdt_reward_1");
        try {
            AdCache.rewardAds.remove(1001L);
            AdCache.getInstance().preLoadWfVideoAd(0, List.of(1001L), true);
            // Two ads mean both loaders of the round have finished.
            AdxServer.idleUntil(() -> AdCache.rewardAds.getOrDefault(1001L, List.of()).size() == 2);
            // The two loaders run side by side and may finish in either order, so the check uses a
            // set.
            Set<String> cached = new HashSet<>();
            for (UnionRewardVideoAd ad : AdCache.rewardAds.get(1001L)) {
                cached.add(ad.getAdInfo().source + " " + ad.getAdInfo().unitId + " " + ad.getAdInfo().cpm + " " + ad.getAdInfo().wfSort);
            }
            // The exchange's ad carries no unit of its own.
            assertEquals(Set.of("adx  20 3", "ks 7003 18 4"), cached);
        } finally {
            System.clearProperty("adnet.inventory");
        }
    }
}
