/*
 * Checks how BiddingHelper settles the price reported after a bid. Each case builds two reward
 * holders with the given cpm strings and calls resolveBiddingWin or resolveBiddingLoss. It then
 * compares the result's source and report cpm.
 */
package com.lannevel.union.sdk.dispatch;

import static org.junit.Assert.assertEquals;

import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.ad.RewardVideoHolder;

import org.junit.Test;

public class BiddingHelperTest {

    /**
     * Every holder is built with "gdt", yet the expected sources follow the first argument of each
     * resolve call.
     */
    private static RewardVideoHolder ad(String cpm) {
        RewardVideoHolder ad = new RewardVideoHolder("gdt");
        ad.getAdInfo().cpm = cpm;
        return ad;
    }

    /**
     * Reads as "source:cpm"; a report with nothing settled reads ":0.0".
     */
    private static String settled(BiddingReportData data) {
        return data.getSource() + ":" + data.getReportCpm();
    }

    /** A winner is told its own price when the rival bid more; a loser its own when the winner bid less. */
    @Test
    public void thePriceIsSettledOnlyWhenTheRivalContradictsTheOutcome() {
        // 10.5 is above 8, so gdt is settled at 8.0.
        assertEquals("gdt:8.0", settled(BiddingHelper.resolveBiddingWin("gdt", ad("8"), ad("10.5"))));
        // 6 is below 8, so nothing is settled.
        assertEquals(":0.0", settled(BiddingHelper.resolveBiddingWin("gdt", ad("8"), ad("6"))));
        // 5 is under 7.5, so ks is settled at 7.5.
        assertEquals("ks:7.5", settled(BiddingHelper.resolveBiddingLoss("ks", ad("5"), ad("7.5"))));
        assertEquals(":0.0", settled(BiddingHelper.resolveBiddingLoss("ks", ad("9"), ad("7.5"))));
        // A null third holder also leaves the report unsettled.
        assertEquals(":0.0", settled(BiddingHelper.resolveBiddingLoss("noah", ad("9"), null)));
    }
}
