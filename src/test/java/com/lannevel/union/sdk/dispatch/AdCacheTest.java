package com.lannevel.union.sdk.dispatch;

import static org.junit.Assert.assertEquals;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.RewardVideoHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Rule
    public final AdxServer server = new AdxServer();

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
        AdCache.put(42, best);
        AdCache.put(42, ad("7"));
        AdCache.put(42, best);
        assertEquals(List.of("9", "7", "5"), cpms(AdCache.rewardAds.get(42L)));
    }

    /** Slot 1001's waterfall: tt and gdt load side by side; both ads land in the cache, best first. */
    @Test
    public void preloadRunsTheSlotsWaterfallIntoTheCache() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        AdCache.rewardAds.remove(1001L);
        AdCache.getInstance().preLoadWfVideoAd(0, List.of(1001L), true);
        AdxServer.waitFor(() -> AdCache.rewardAds.getOrDefault(1001L, List.of()).size() == 2);
        List<UnionRewardVideoAd> cached = AdCache.rewardAds.get(1001L);
        assertEquals("tt", cached.get(0).getAdInfo().source);
        AdPayload gdt = cached.get(1).getAdInfo();
        assertEquals("gdt", gdt.source);
        assertEquals("25", gdt.cpm);
        assertEquals("2", gdt.wfSort);
        assertEquals("1", gdt.rank);
    }
}
