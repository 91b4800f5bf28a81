package com.lannevel.union.sdk.adapter;

import static com.lannevel.union.sdk.ad.AdPayloadTest.listener;
import static org.junit.Assert.assertEquals;

import backend.BackendStandIn;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.waterfall.DrawVideoWaterfall;
import com.lannevel.union.sdk.waterfall.FeedAdAdapter;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The exchange's own ads through the mediation SDK: its bids for a slot (stubs/backend/bids.json) as ads or as sources to load. */
@RunWith(RobolectricTestRunner.class)
public class UnionAdLoaderTest {

    @Rule
    public final AdxServer server = new AdxServer();
    /** What the listeners were told: the ads loaded (an ad, or a list of them), or the error code. */
    private final List<Object> told = new ArrayList<>();

    @Before
    public void startUnion() {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        // Each slot asks for one ad per load.
        slot.setAdCount(1);
        return slot;
    }

    /** The first ad the listeners were told of, once they were told something. */
    private AdPayload loaded() throws Exception {
        AdxServer.idleUntil(() -> !told.isEmpty());
        Object ads = told.get(0);
        // Feed and draw loads deliver a list, so the first ad is taken out of it.
        return ((UnionAd) (ads instanceof List ? ((List<?>) ads).get(0) : ads)).getAdInfo();
    }

    private void loadDraw(long slotId, boolean withStrategy) {
        UnionAdSlot slot = slot(slotId);
        UnionDrawVideoAd.UnionDrawVideoAdListener listener = listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class, told);
        // With a null strategy, a bid that names another source cannot be followed.
        UnionAdLoader.loadDrawVideoAds(slot, listener, withStrategy ? new DrawVideoWaterfall(slot, listener) : null);
    }

    /** The reward source of slot 1001's waterfall, the feed of 1003 and the draw video of 1007: each bid ("ownflow") is the exchange's ad. */
    @Test
    public void eachTypesBidIsTheExchangesAd() throws Exception {
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, told);
        AdTypeInfo adx = new AdTypeInfo();
        adx.setSource("adx");
        adx.setUnitId("adx_reward_1");
        adx.setCpm("20");
        adx.setRpm("18");
        AdSlotDispatcher.dispatchBidding(slot(1001), request, adx);
        AdPayload reward = loaded();
        // The bid's rpm of 18 is carried as the payload's floor price.
        assertEquals("adx 20 18", reward.source + " " + reward.cpm + " " + reward.floorPrice);
        assertEquals(RewardVideoHolder.class, told.get(0).getClass());

        told.clear();
        UnionAdSlot feed = slot(1003);
        UnionFeedAd.UnionFeedAdListener feeds = listener(UnionFeedAd.UnionFeedAdListener.class, told);
        UnionAdLoader.loadFeedAds(feed, feeds, new FeedAdAdapter(feed, new ArrayList<>(), feeds));
        // The second loaded() call returns at once, because told is no longer empty.
        assertEquals("adx 1003", loaded().source + " " + loaded().slotId);
        assertEquals(FeedAdImpl.class, ((List<?>) told.get(0)).get(0).getClass());

        told.clear();
        loadDraw(1007, true);
        assertEquals("adx 1007", loaded().source + " " + loaded().slotId);
        assertEquals(DrawVideoAdImpl.class, ((List<?>) told.get(0)).get(0).getClass());
    }

    /**
     * Slot 1002's bid names Kuaishou: the strategy loads the slot's Kuaishou unit, the bid's extra
     * info its origin; without a strategy the listener is told of the placeholder.
     */
    @Test
    public void aPlaceholderBidLoadsTheSourceItNames() throws Exception {
        // The KS SDK has to be started first, or the Kuaishou load would be answered with an
        // error.
        KsAdLoader.initSdk(RuntimeEnvironment.getApplication(), "ks_app_1", false);
        loadDraw(1002, true);
        AdPayload ks = loaded();
        // The unit id 7004 comes from the slot's Kuaishou unit, while the origin comes from the
        // bid's extra info.
        assertEquals("ks 7004 ks_full_1", ks.source + " " + ks.unitId + " " + ks.origin);

        told.clear();
        loadDraw(1002, false);
        AdxServer.idleUntil(() -> !told.isEmpty());
        // Without a strategy the listener gets -1 rather than an ad.
        assertEquals(-1, told.get(0));
    }

    /**
     * Slot 1008's bid comes with sources to try first: HeyTap is one the SDK doesn't support, the
     * Baidu unit has no ad, so the exchange's own ad (priority_ad) is the one loaded.
     */
    @Test
    public void aBidsBackupSourcesAreTriedBeforeTheExchangesAd() throws Exception {
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, told);
        UnionAdSlot slot = slot(1008);
        request.strategy = new RewardVideoWaterfall(slot, request, "1008");
        UnionAdLoader.loadRewardVideoAds(slot, "adx", request.rewardListener, request.strategy, false);
        assertEquals("adx 1008", loaded().source + " " + loaded().slotId);
        // The failed backup sources never reach the listener, so it is told exactly once.
        assertEquals(1, told.size());
        Set<String> reported = new HashSet<>();
        // This waits up to 5000 ms for the two reports; a set is used so their order does not
        // matter.
        for (BackendStandIn.Received report : server.backend.await("/report", 2, 5000)) {
            JSONObject json = new JSONObject(report.data());
            reported.add(json.getString("event") + " " + json.getJSONObject("params").getString("unitId"));
        }
        // Both reports name the Baidu unit: it is the real slot that was tried, and it is the one
        // that failed.
        assertEquals(Set.of("ad_real_slot ssp_reward_2", "ad_error ssp_reward_2"), reported);
    }
}
