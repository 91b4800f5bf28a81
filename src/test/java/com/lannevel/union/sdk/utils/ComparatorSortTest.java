/*
 * Checks that ComparatorSort orders a mixed list of reward holders and waterfall entries by cpm,
 * highest first, with a cpm that is no number placed last.
 */
package com.lannevel.union.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.RewardVideoHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ComparatorSortTest {

    /**
     * The cast picks the constructor taking a KsRewardVideoAd; the test reads only the payload's
     * cpm.
     */
    private static RewardVideoHolder ad(String cpm) {
        AdPayload payload = new AdPayload();
        payload.cpm = cpm;
        return new RewardVideoHolder((KsRewardVideoAd) null, payload);
    }

    @Test
    public void cachedAdsAndWaterfallEntriesGoHighestCpmFirst() {
        // A waterfall entry parsed from JSON with only cpm set, so the comparator has to price
        // both types.
        So entry = new Gson().fromJson("{\"cpm\": \"20\"}", So.class);
        List<Object> sorted = new ArrayList<>(List.of(ad("12.5"), ad("no price"), entry, ad("30")));
        sorted.sort(new ComparatorSort());
        List<String> cpms = new ArrayList<>();
        for (Object o : sorted) {
            // The identity check finds the one entry; every other element is a holder.
            cpms.add(o == entry ? entry.getCpm() : ((RewardVideoHolder) o).getCpm());
        }
        // 30 > 20 > 12.5, and "no price" goes after all the numbers.
        assertEquals(List.of("30", "20", "12.5", "no price"), cpms);
    }
}
