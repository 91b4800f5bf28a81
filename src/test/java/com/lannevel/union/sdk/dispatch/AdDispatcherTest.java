package com.lannevel.union.sdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.noah.api.NativeAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picking the ad to show among the networks' bids and the waterfall's ads, and the
 * win and loss notices AdDispatcher sends each network's ad (the stand-ins record them).
 */
@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {

    @Rule
    public final AdxServer server = new AdxServer();

    @Before
    public void startNetworks() {
        Application app = RuntimeEnvironment.getApplication();
        AdUnionTool.getAdTool().init(app, null);
        // A live activity is needed, as banner loads need one.
        Robolectric.buildActivity(Activity.class).setup();
        // The ks and noah SDKs get app ids so their loaders can load the bids below.
        KsAdLoader.initSdk(app, "ks_app_1", false);
        NoahAdapter.init(app, "noah_app_1");
    }

    /**
     * The best of the bids and the waterfall's ads is shown: the winning bid is told its win, the
     * bids the window keeps (feedBiddingCacheSize 2) nothing, the others their loss at the winner's
     * price in fen; the waterfall's ad stays for the next poll.
     */
    @Test
    public void feedPollShowsTheBestAdAndTellsTheBidsOutsideTheWindowTheyLost() throws Exception {
        UnionFeedAd gdt = feed("gdt", "gdt_feed_1", "2", "");
        UnionFeedAd ks = feed("ks", "7002", "2", "");
        UnionFeedAd noah = feed("noah", "noah_feed_1", "2", "");
        // wf_switch "1" with a cpm makes this a waterfall ad at 5.8; the "2" ads are bids priced
        // by their network.
        UnionFeedAd waterfall = feed("gdt", "gdt_express_1", "1", "5.8");
        AdCache.feedBiddingAds.put(1003L, list(gdt, ks, noah));
        AdCache.feedAds.put(1003L, list(waterfall));

        assertSame(gdt, AdDispatcher.pollFeedAd(1003));
        // gdt's bid of 6.00 is told its win as 600 fen (6.00 × 100).
        assertEquals(List.of("win 600"), notices(gdt.getGdtFeedAd()));
        // ks is the second bid the window of 2 keeps, so it is told nothing.
        assertEquals(List.of(), notices(ks.getKsFeedAd()));
        // noah is outside the window and is told it lost at the winner's 600 fen.
        assertEquals(List.of("loss 600 1"), notices(noah.getNoahFeedAd()));
        // The waterfall ad at 5.8 lost to 6.00 and stays cached.
        assertEquals(List.of(waterfall), AdCache.feedAds.get(1003L));
    }

    /** A NOAH feed bid that is shown is told its win, at the runner-up's price. */
    @Test
    public void aNoahFeedBidThatIsShownIsToldItsWin() throws Exception {
        UnionFeedAd noah = feed("noah", "noah_feed_1", "2", "");
        AdCache.feedBiddingAds.put(1003L, list(noah));
        AdCache.feedAds.put(1003L, list(feed("gdt", "gdt_banner_1", "1", "3")));

        assertSame(noah, AdDispatcher.pollFeedAd(1003));
        // The runner-up is the waterfall ad at cpm 3, so the win is told at 300 fen.
        assertEquals(List.of("win 300"), notices(noah.getNoahFeedAd()));
    }

    /** Each ad of a NOAH load that brings several is bid at its own price. */
    @Test
    public void eachAdOfANoahLoadIsBidAtItsOwnPrice() {
        List<Object> ads = new ArrayList<>();
        NoahAdapter.loadFeedAd(slot(1003, "noah_feed_2", "2", ""), keep(UnionFeedAd.UnionFeedAdListener.class, ads), null, "", false);
        List<String> prices = new ArrayList<>();
        for (Object ad : ads) {
            prices.add(((UnionFeedAd) ad).getAdInfo().ecpm + " " + ((UnionFeedAd) ad).getCpm());
        }
        // Each ad's ecpm is in fen, and its cpm is that price over 100, kept to two places: 700
        // gives "7.00".
        assertEquals(List.of("700 7.00", "450 4.50"), prices);
    }

    /** A NOAH feed ad of a load that brings several is reported when shown. */
    @Test
    public void aNoahFeedAdOfAListLoadIsReportedWhenShown() throws Exception {
        List<Object> ads = new ArrayList<>();
        NoahAdapter.loadFeedAd(slot(1003, "noah_feed_2", "2", ""), keep(UnionFeedAd.UnionFeedAdListener.class, ads), null, "", false);
        NativeAd shown = ((UnionFeedAd) ads.get(1)).getNoahFeedAd();
        // Calling the ad's listener directly makes the second ad count as shown.
        shown.listener.onAdShown(shown);
        // The impression carries the shown ad's own cpm, 4.50, not the first ad's 7.00.
        assertEquals("4.50", server.events("ad_impress", 1).get(0).getString("cpm"));
    }

    /**
     * A Kuaishou full-screen bid that wins with no runner-up is told its win, at the best cached
     * reward bid's cpm (gdt's 15.00) in fen.
     */
    @Test
    public void aKsFullScreenBidWinningAloneIsToldItsWin() throws Exception {
        // With the other reward maps empty, gdt's bid is the only cached reward bid whose cpm the
        // win can be told at.
        for (Map<Long, List<UnionRewardVideoAd>> rewards : List.of(AdCache.rewardAds, AdCache.highestRewardAds, AdCache.newBiddingRewardAds)) {
            rewards.clear();
        }
        AdCache.biddingRewardAds.put(1001L, list(reward("gdt", "gdt_reward_1")));
        List<Object> ads = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.fullScreenListener = keep(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, ads);
        KsAdLoader.loadFullScreenVideoAd(slot(1002, "7004", "2", ""), request);
        FullScreenAdImpl ks = (FullScreenAdImpl) ads.get(0);

        KsAdLoader.reportBiddingWin(1002, ks, null);
        // 1500 is gdt's 15.00 in fen.
        assertEquals(List.of("win 950 1500"), notices(ks.ksFullScreenVideoAd));
    }

    /** A banner slot has no interstitial bids: its waterfall's banners still compete with its bids. */
    @Test
    public void bannerPollWeighsTheWaterfallsBannersAgainstTheBids() {
        UnionBannerAd waterfall = banner("1", "6");
        // wf_switch "2" makes this banner a bid whose price its network sets; the waterfall banner
        // is at 6.
        BannerPreloader.bsoAds.put(1006L, list(banner("2", "")));
        BannerPreloader.wfAds.put(1006L, list(waterfall));

        assertSame(waterfall, AdDispatcher.pollBannerAd(1006));
        // The shown waterfall banner is taken out of its list.
        assertEquals(List.of(), BannerPreloader.wfAds.get(1006L));
    }

    /**
     * A splash slot holding only its waterfall's ad: polls that time out leave the ad's price as
     * it was, and the poll that shows it takes it from the cache.
     */
    @Test
    public void aSplashWaterfallAdKeepsItsPriceThroughTimeoutsAndIsShownOnce() {
        AdPayload payload = new AdPayload(1005, "gdt_splash_1");
        payload.cpm = "14";
        payload.rank = "1";
        // Valid for 600000 ms, the ad cannot expire during the test.
        payload.validTime = 600000;
        SplashAdImpl ad = new SplashAdImpl("gdt");
        ad.setAdInfo(payload);
        // With no splash bids cached, the waterfall's ad is the only one a poll can pick.
        AdCache.splashBiddingCache.remove(1005L);
        AdCache.splashCache.put(1005L, list((UnionSplashAd) ad));

        // A true argument is a poll that timed out: it returns nothing and must leave the ad
        // cached.
        assertEquals(null, AdDispatcher.pollSplashAd(1005, true));
        assertEquals(null, AdDispatcher.pollSplashAd(1005, true));
        assertEquals("14", ad.getCpm());
        assertSame(ad, AdDispatcher.pollSplashAd(1005, false));
        // The poll that showed the ad removed it, so a second poll finds nothing.
        assertEquals(null, AdDispatcher.pollSplashAd(1005, false));
    }

    /**
     * A reward bid above the waterfall's ad wins, marked a bid win, with the runner-up (a bid above
     * the waterfall's ad) as its price; the bids outside the window are told they lost to it.
     */
    @Test
    public void aRewardBidAboveTheWaterfallsAdWins() throws Exception {
        UnionRewardVideoAd gdt = reward("gdt", "gdt_reward_1");
        UnionRewardVideoAd ks = reward("ks", "7003");
        RewardVideoHolder noah = (RewardVideoHolder) reward("noah", "noah_reward_1");
        RewardVideoHolder waterfall = new RewardVideoHolder("tt");
        // The waterfall ad at 11 sits below the bids.
        waterfall.getAdInfo().cpm = "11";
        // Only biddingRewardAds' bids compete here.
        AdCache.newBiddingRewardAds.remove(1001L);
        AdCache.biddingRewardAds.put(1001L, list(gdt, ks, noah));

        Map<String, UnionRewardVideoAd> picked = AdDispatcher.resolveRewardVideo(1001, waterfall);
        assertSame(gdt, picked.get(AdDispatcher.WIN_KEY));
        // ks is the runner-up whose price the win is set at.
        assertSame(ks, picked.get(AdDispatcher.LOSS_KEY));
        assertEquals("2 " + AdSelector.BID_STATUS_WON, gdt.getAdInfo().rank + " " + gdt.getAdInfo().bidStatus);
        // noah is outside the window and is told gdt's winning 15.00 as 1500 fen.
        assertEquals(List.of("loss 1000 1 [ylh 1500 RTB 1]"), notices(noah.noahRewardAd));
    }

    /**
     * Bids below slot 1001's average cpm (15.5) lose with no winner: those outside the window
     * (biddingCacheSize 2) are told the average, in fen, by each network's own notice.
     */
    @Test
    public void bidsLosingWithNoWinnerAreToldTheSlotsAverageInFen() throws Exception {
        RewardVideoHolder noah = (RewardVideoHolder) reward("noah", "noah_reward_1");
        RewardVideoHolder gdt = (RewardVideoHolder) reward("gdt", "gdt_fullscreen_1");
        RewardVideoHolder ks = (RewardVideoHolder) reward("ks", "7002");
        AdCache.newBiddingRewardAds.remove(1001L);
        // Only noah, gdt and ks are checked for notices, as the window keeps two of the five.
        AdCache.biddingRewardAds.put(1001L, list(reward("ks", "7003"), reward("ks", "7006"), noah, gdt, ks));

        // No waterfall ad is given, and no bid beats the average, so there is no winner.
        assertEquals(null, AdDispatcher.resolveRewardVideo(1001, null).get(AdDispatcher.WIN_KEY));
        // The average of 15.5 is 1550 fen (15.5 × 100), and each network gets it in its own notice
        // format.
        assertEquals(List.of("loss 1000 1 [other 1550 RTB 1]"), notices(noah.noahRewardAd));
        assertEquals(List.of("loss 1550 1 "), notices(gdt.rewardAd));
        assertEquals(List.of("loss 2 1550"), notices(ks.ksRewardVideoAd));
    }

    /**
     * A loser whose winner bid less is told its own price (BiddingHelper), in fen, by each
     * network, and keeps it as its cost price.
     */
    @Test
    public void aLoserToldItsOwnPriceGetsItInFen() throws Exception {
        UnionRewardVideoAd winner = reward("ks", "7006");
        winner.getAdInfo().cpm = "3";
        RewardVideoHolder gdt = (RewardVideoHolder) reward("gdt", "gdt_reward_1");
        RewardVideoHolder ks = (RewardVideoHolder) reward("ks", "7003");
        RewardVideoHolder noah = (RewardVideoHolder) reward("noah", "noah_reward_1");
        AdCache.biddingRewardAds.put(1001L, list(gdt, ks, noah));
        for (int i = 0; i < 3; i++) {
            // Each loser is at 3.75 against the winner's 3, so the winner bid less.
            AdCache.biddingRewardAds.get(1001L).get(i).getAdInfo().cpm = "3.75";
            // i is the loser's index in the slot's bidding list.
            AdDispatcher.reportRewardLoss(1001, i, winner);
        }

        // The loser's own 3.75 is told as 375 fen.
        assertEquals(true, notices(gdt.rewardAd).get(0).contains("winPrice=375"));
        assertEquals(List.of("loss 2 375"), notices(ks.ksRewardVideoAd));
        assertEquals(List.of("loss 1000 1 [kuai 375 RTB 1]"), notices(noah.noahRewardAd));
        for (RewardVideoHolder loser : List.of(gdt, ks, noah)) {
            // The price a loser is told is also kept as its cost price.
            assertEquals("3.75", loser.getAdInfo().costPrice);
        }
    }

    private static UnionAdSlot slot(long slotId, String unitId, String wfSwitch, String cpm) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setUnitId(unitId);
        slot.setWf_switch(wfSwitch);
        slot.setCpm(cpm);
        // 600000 ms of validity keeps the helpers' ads unexpired during a test.
        slot.setValid_time(600000);
        slot.setAdCount(1);
        return slot;
    }

    /** A listener of the type that keeps the ads its onLoad is given. */
    private static <T> T keep(Class<T> type, List<Object> ads) {
        // null is returned for every listener method, and only onLoad's ads are kept.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onLoad")) {
                // onLoad gets either one ad or, for a load that brings several, a list of them.
                ads.addAll(args[0] instanceof List ? (List<?>) args[0] : Arrays.asList(args[0]));
            }
            return null;
        }));
    }

    /** The network's feed ad of the unit for slot 1003: a bid (wf_switch "2") or a waterfall ad at cpm. */
    private static UnionFeedAd feed(String sdk, String unitId, String wfSwitch, String cpm) {
        List<Object> ads = new ArrayList<>();
        UnionFeedAd.UnionFeedAdListener listener = keep(UnionFeedAd.UnionFeedAdListener.class, ads);
        UnionAdSlot slot = slot(1003, unitId, wfSwitch, cpm);
        if (sdk.equals("gdt")) {
            GdtAdapter.loadNativeFeed(slot, listener, null, "", false);
        } else if (sdk.equals("ks")) {
            KsAdLoader.loadFeedAd(slot, listener, null, "", false);
        } else {
            NoahAdapter.loadFeedAd(slot, listener, null, "", false);
        }
        // This takes the first ad loaded, and fails if the load gave none.
        return (UnionFeedAd) ads.get(0);
    }

    /** The network's reward ad of the unit for slot 1001, bid as the network priced it. */
    private static UnionRewardVideoAd reward(String sdk, String unitId) {
        List<Object> ads = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.rewardListener = keep(UnionRewardVideoAd.UnionRewardVideoAdListener.class, ads);
        UnionAdSlot slot = slot(1001, unitId, "2", "");
        if (sdk.equals("gdt")) {
            GdtAdapter.loadRewardVideo(slot, request);
        } else if (sdk.equals("ks")) {
            KsAdLoader.loadRewardVideoAd(slot, request);
        } else {
            NoahAdapter.loadRewardVideoAd(slot, request);
        }
        return (UnionRewardVideoAd) ads.get(0);
    }

    private static UnionBannerAd banner(String wfSwitch, String cpm) {
        List<Object> ads = new ArrayList<>();
        GdtAdapter.loadBanner(slot(1006, "gdt_banner_1", wfSwitch, cpm), keep(UnionBannerAd.UnionBannerAdListener.class, ads), null, "", true);
        return (UnionBannerAd) ads.get(0);
    }

    @SafeVarargs
    private static <T extends UnionAd> List<T> list(T... ads) {
        // The polls remove from these lists, so they must be mutable, and copy-on-write lets a
        // removal happen while a list is iterated.
        return new CopyOnWriteArrayList<>(ads);
    }

    /** What the network's ad was told, as its stand-in recorded it. */
    @SuppressWarnings("unchecked")
    private static List<String> notices(Object sdkAd) throws ReflectiveOperationException {
        // Each network's ad keeps what it was told in a public notices field, read here by
        // reflection.
        return (List<String>) sdkAd.getClass().getField("notices").get(sdkAd);
    }
}
