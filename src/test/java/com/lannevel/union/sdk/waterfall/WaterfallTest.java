package com.lannevel.union.sdk.waterfall;

import static com.lannevel.union.sdk.ad.AdPayloadTest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdCacheTest;
import com.lannevel.union.sdk.dispatch.AdSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CyclicBarrier;

/** Each ad type loaded through its strategy or waterfall walker, and a source without an ad handed on to the next. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    @Rule
    public final AdxServer server = new AdxServer();
    /** What the listeners were told: the ads loaded (an ad, or a list of them), or the error code. */
    private final List<Object> told = new ArrayList<>();

    @Before
    public void startUnion() {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        Robolectric.buildActivity(Activity.class).setup();
        // ks is initialised with an app id so the ks entries can load.
        KsAdLoader.initSdk(RuntimeEnvironment.getApplication(), "ks_app_1", false);
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setReq_count(1);
        return slot;
    }

    /** A waterfall entry of source's unit, as the slot config gives it. */
    private static So so(String source, String unitId, String vat) {
        // Every entry has cpm 9, pos 2 and vt 600000; only source, unit and vat vary.
        return new Gson().fromJson("{\"id\": \"" + source + "\", \"si\": \"" + unitId + "\", \"vat\": \"" + vat
                + "\", \"cpm\": \"9\", \"pos\": 2, \"vt\": 600000}", So.class);
    }

    /** What the listeners were told of, once they were told of count things: "source unit" per ad. */
    private List<String> told(int count) throws Exception {
        // told keeps every answer since the test began, so later loads are read at the next index:
        // told(2).get(1), told(3).get(2).
        AdxServer.idleUntil(() -> told.size() >= count);
        List<String> ads = new ArrayList<>();
        for (Object loaded : told) {
            // A feed load answers with a list; its first ad is the one read.
            AdPayload ad = ((UnionAd) (loaded instanceof List ? ((List<?>) loaded).get(0) : loaded)).getAdInfo();
            ads.add(ad.source + " " + ad.unitId);
        }
        return ads;
    }

    /** The single-source strategies, started after a tt load, load gdt's unit of their slot; the draw waterfall goes on to ks. */
    @Test
    public void theStrategiesFailOverFromTtToGdtToKs() throws Exception {
        // startLoad("tt") starts after tt, so each of these strategies loads gdt next.
        new SplashStrategy(slot(1005), listener(UnionSplashAd.UnionSplashAdListener.class, told), 3000).startLoad("tt");
        new InteractionStrategy(slot(1004), listener(UnionInteractionAd.UnionInteractionAdListener.class, told)).startLoad("tt");
        new BannerAdAdapter(slot(1006), listener(UnionBannerAd.UnionBannerAdListener.class, told)).startLoad("tt");
        DrawVideoWaterfall draw = new DrawVideoWaterfall(slot(1007), listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class, told));
        // The draw waterfall is started twice. After tt it loads gdt, and after gdt it loads ks,
        // which gives the fifth answer.
        draw.startLoad("tt");
        draw.startLoad("gdt");
        assertEquals(List.of("gdt gdt_splash_1", "gdt gdt_interstitial_1", "gdt gdt_banner_1", "gdt gdt_draw_1", "ks 7006"), told(5));
    }

    /** Each walker over a list of sources hands a source without an ad (gdt_none) to the next source of the list. */
    @Test
    public void theWalkersHandASourceWithoutAnAdToTheNext() throws Exception {
        new SplashWaterfall(slot(1005), new ArrayList<>(List.of(so("gdt", "gdt_none", ""), so("ks", "7001", ""))),
                listener(UnionSplashAd.UnionSplashAdListener.class, told), 3000).startLoad("");
        assertEquals(List.of("ks 7001"), told(1));
        new FeedAdAdapter(slot(1003), new ArrayList<>(List.of(so("gdt", "gdt_none", ""), so("tt", "tt_feed_1", ""))),
                listener(UnionFeedAd.UnionFeedAdListener.class, told)).startLoad("");
        assertEquals("tt tt_feed_1", told(2).get(1));
        new InteractionAdAdapter(slot(1004), new ArrayList<>(List.of(so("gdt", "gdt_none", ""), so("ks", "7005", ""))),
                listener(UnionInteractionAd.UnionInteractionAdListener.class, told)).startLoad("");
        assertEquals("ks 7005", told(3).get(2));
        new BannerRequest(slot(1006), new Vector<>(List.of(so("gdt", "gdt_none", ""), so("tt", "tt_banner_1", ""))),
                listener(UnionBannerAd.UnionBannerAdListener.class, told)).startLoad("");
        assertEquals("tt tt_banner_1", told(4).get(3));

        // The full-screen walker, as AdCache runs it; smb's "srw" (splash as full-screen) entry answers a full-screen ad.
        AdCache.fullScreenAds.remove(1002L);
        AdCache.biddingFullScreenAds.remove(1002L);
        AdRequest request = new AdRequest();
        request.fullScreenListener = listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, told);
        request.strategy = new FullScreenWaterfallLoader(slot(1002), request,
                new ArrayList<>(List.of(so("gdt", "gdt_none", "fs"), so("smb", "smb_splash_1", "srw"))), new CyclicBarrier(1), null);
        request.strategy.startLoad("");
        assertEquals("smb smb_splash_1", told(5).get(4));
        // The splash ad reaches the full-screen listener wrapped as a FullScreenAdImpl.
        assertEquals(FullScreenAdImpl.class, told.get(4).getClass());
    }

    /**
     * A loader also runs without a barrier (a loader alone) and a pool (it takes the loaders' one):
     * the reward loader's failing last entry reaches its listener, the full-screen loader's bid its
     * own, and neither starts a pool, whose first thread would stay.
     */
    @Test
    public void aLoaderRunsWithoutABarrierOrAPool() throws Exception {
        // Counted before loading, so threads left by earlier tests do not count against this one.
        long firstThreads = firstPoolThreads();
        AdRequest reward = new AdRequest();
        reward.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, told);
        reward.strategy = new WaterfallLoader(slot(1001), reward, new ArrayList<>(List.of(so("gdt", "gdt_none", ""))), null, null);
        reward.strategy.startLoad("");
        AdxServer.idleUntil(() -> told.size() == 1);
        // 5004 is what the reward listener gets from its last failing entry. Removing it leaves
        // told empty for the full-screen answer.
        assertEquals(5004, told.remove(0));
        AdCache.fullScreenAds.remove(1002L);
        AdCache.biddingFullScreenAds.remove(1002L);
        AdRequest fullScreen = new AdRequest();
        fullScreen.isBidding = true;
        fullScreen.fullScreenListener = listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, told);
        fullScreen.strategy = new FullScreenWaterfallLoader(slot(1002), fullScreen,
                new ArrayList<>(List.of(so("gdt", "gdt_fullscreen_1", "fs"))), null, null);
        fullScreen.strategy.startLoad("");
        assertEquals(List.of("gdt gdt_fullscreen_1"), told(1));
        // At most one more thread named union_ad-1 may appear.
        assertTrue(firstPoolThreads() <= firstThreads + 1);
    }

    private static long firstPoolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("union_ad-1")).count();
    }

    /** Slot 1006's banner bids as "source cpm rank", best first. */
    private static List<String> bannerBids() {
        List<String> bids = new ArrayList<>();
        for (UnionBannerAd ad : BannerPreloader.bsoAds.getOrDefault(1006L, List.of())) {
            bids.add(ad.getAdInfo().source + " " + ad.getAdInfo().cpm + " " + ad.getAdInfo().rank);
        }
        return bids;
    }

    /**
     * Slot 1006's banner bids load into the bidding list, each priced by its eCPM: tt's bid fills in
     * one preload and is marked ready, as the dispatcher does before it picks; gdt's fills in the
     * next, and the list keeps both.
     */
    @Test
    public void theBannerBidsPreloadIntoTheBiddingList() throws Exception {
        BannerPreloader.bsoAds.remove(1006L);
        try {
            // serveWithout sets the adnet.inventory property; the finally clears it so later tests
            // see the full inventory.
            AdCacheTest.serveWithout("gdt_banner_1");
            BannerPreloader.loadBsoAds(slot(1006));
            AdxServer.idleUntil(() -> bannerBids().equals(List.of("tt 4.00 2")));
            // tt's bid is marked ready first, so the next preload adds gdt's bid instead of
            // replacing tt's.
            AdSelector.updateBannerBiddingStatus(1006);
            AdCacheTest.serveWithout("tt_banner_bid");
            BannerPreloader.loadBsoAds(slot(1006));
            AdxServer.idleUntil(() -> bannerBids().size() == 2);
            // Prices are shown with two decimals, best first: tt at 4.00 ahead of gdt at 3.00.
            assertEquals(List.of("tt 4.00 2", "gdt 3.00 2"), bannerBids());
        } finally {
            System.clearProperty("adnet.inventory");
        }
    }
}
