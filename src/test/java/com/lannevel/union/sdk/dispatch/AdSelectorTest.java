package com.lannevel.union.sdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.RewardVideoHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cache rules the pick rests on: expiry, the bidding window, pruning by bid state, the waterfall cut. */
@RunWith(RobolectricTestRunner.class)
public class AdSelectorTest {

    @Rule
    public final AdxServer server = new AdxServer();

    @Before
    public void start() {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
    }

    /** A cached ad of the network at cpm, valid for validMs from now. */
    private static RewardVideoHolder ad(String source, String cpm, long validMs) {
        RewardVideoHolder ad = new RewardVideoHolder(source);
        // The unit id is built from the source, for example "gdt_unit".
        AdPayload payload = new AdPayload(1001, source + "_unit");
        payload.source = source;
        payload.cpm = cpm;
        // validTime is in ms, so a 1 ms ad is stale after the 5 ms sleep below.
        payload.validTime = validMs;
        ad.setAdInfo(payload);
        return ad;
    }

    @SafeVarargs
    private static <T extends UnionAd> List<T> list(T... ads) {
        return new CopyOnWriteArrayList<>(List.of(ads));
    }

    private static List<Integer> states(List<UnionRewardVideoAd> ads) {
        List<Integer> states = new ArrayList<>();
        for (UnionRewardVideoAd ad : ads) {
            states.add(ad.getAdInfo().bidStatus);
        }
        return states;
    }

    /** A check drops the ads past their valid time, reporting each, and answers whether any is left. */
    @Test
    public void expiredAdsAreDroppedAndReported() throws Exception {
        RewardVideoHolder fresh = ad("gdt", "8", 600000);
        RewardVideoHolder stale = ad("ks", "6", 1);
        // This waits past the stale ad's 1 ms.
        Thread.sleep(5);
        // With nothing in newBiddingRewardAds for 1001, only the ads put below can answer the
        // check.
        AdCache.newBiddingRewardAds.remove(1001L);
        AdCache.biddingRewardAds.put(1001L, list(fresh, stale));
        assertTrue(AdSelector.hasValidBidAdForSlot(1001));
        assertEquals(List.of(fresh), AdCache.biddingRewardAds.get(1001L));
        // The timeout event names the dropped ad's source.
        assertEquals("ks", server.events("ad_cache_timeout", 1).get(0).getString("source"));

        AdCache.biddingRewardAds.put(1001L, list(stale));
        assertFalse(AdSelector.hasValidBidAdForSlot(1001));
        assertEquals(List.of(), AdCache.biddingRewardAds.get(1001L));
    }

    /**
     * The window keeps the best bids (biddingCacheSize 2, newBiddingCacheSize 2) ready, a bid it
     * marked won being reported as a win in time; AdCacheCleaner keeps only the won, valid ones.
     */
    @Test
    public void theBiddingWindowMarksTheBestBidsAndTheCleanerKeepsThem() throws Exception {
        List<UnionRewardVideoAd> bids = list(ad("gdt", "9", 600000), ad("ks", "8", 600000), ad("noah", "7", 600000));
        // ks is already marked won before the update, which reports it as a win in time.
        bids.get(1).getAdInfo().bidStatus = AdSelector.BID_STATUS_WON;
        AdCache.biddingRewardAds.put(1001L, bids);
        AdSelector.updateBiddingWinStatus(1001);
        // The two best bids are marked, and noah at 7, outside the window, is not.
        assertEquals(List.of(1, 1, 0), states(bids));
        assertEquals("ks", server.events("ad_bid_time_win", 1).get(0).getString("source"));

        RewardVideoHolder stale = ad("ks", "8", 1);
        RewardVideoHolder best = ad("gdt", "9", 600000);
        List<UnionRewardVideoAd> newBids = list(best, stale, ad("noah", "7", 600000));
        Thread.sleep(5);
        AdCache.newBiddingRewardAds.put(1001L, newBids);
        AdSelector.updateNewBiddingRewardStatus(1001);
        // The stale bid is still marked while the window holds it, and only the cleaner drops it.
        assertEquals(List.of(2, 2, 0), states(newBids));
        AdCacheCleaner.pruneNewBiddingRewardAds(1001);
        // The stale bid is dropped as expired and noah as not won, leaving only gdt at 9.
        assertEquals(List.of(best), AdCache.newBiddingRewardAds.get(1001L));
    }

    /**
     * The waterfall's sources are cut where they no longer beat the slot's best cached ad: the
     * highest slot's cached reward ad at 16 cuts slot 1001's waterfall (30, 25, 20, 18, 15, ...)
     * before 15.
     */
    @Test
    public void theWaterfallIsCutAtTheBestCachedAdsPrice() {
        AdCache.highestRewardAds.remove(1001L);
        AdCache.fullScreenAds.remove(1001L);
        // The 16 from the highest slot's cached ad is what the waterfall is cut against.
        AdCache.highestSlotAds.put(1001L, list(ad("gdt", "16", 600000)));

        // 30, 25, 20 and 18 beat 16, so the cut falls at index 4, before 15.
        assertEquals(4, AdSelector.findCpmInsertIndex(1001, AdTool.getAdTool().getAdxManager().getWfSoList(1001)));
    }
}
