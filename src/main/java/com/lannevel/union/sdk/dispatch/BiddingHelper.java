package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionRewardVideoAd;

/**
 * Settles the price a network's win or loss notice reports when the rival's price contradicts the
 * outcome: a winner is never told of a rival above its own price, a loser never of a winner below
 * its own. The settled price is the network's own ad's cpm, under the network's name; no
 * contradiction settles nothing (an empty source).
 */
public final class BiddingHelper {

    /** source's ad winAd won against otherAd. */
    public static BiddingReportData resolveBiddingWin(String source, UnionRewardVideoAd winAd, UnionRewardVideoAd otherAd) {
        try {
            // A winner priced below its rival is a contradiction. For example, own 5.0 against a
            // rival's 8.0 settles at 5.0 under source.
            double own = cpm(winAd);
            if (cpm(otherAd) > own) {
                return new BiddingReportData(source, own);
            }
        } catch (Exception ignored) {
        }
        // Also returned when either ad's info or cpm can't be read, since any exception is
        // swallowed.
        return new BiddingReportData("", 0);
    }

    /** source's ad lossAd lost to winAd. */
    public static BiddingReportData resolveBiddingLoss(String source, UnionRewardVideoAd winAd, UnionRewardVideoAd lossAd) {
        try {
            double own = cpm(lossAd);
            // For example, a loser at 6.0 against a winner at 4.0 settles at 6.0 under source.
            if (cpm(winAd) < own) {
                return new BiddingReportData(source, own);
            }
        } catch (Exception ignored) {
        }
        return new BiddingReportData("", 0);
    }

    /** The ad's cpm in yuan; "1" stands for its slot's lowest cpm, as the adapters read it. */
    private static double cpm(UnionRewardVideoAd ad) {
        String cpm = ad.getAdInfo().cpm;
        // Only the exact text "1" stands for the lowest cpm; "1.0" parses as 1.0. A null cpm
        // throws, which the callers catch.
        return "1".equals(cpm) ? AdTool.getAdTool().getAdxManager().getLowestCpm(ad.getAdInfo().slotId) : Double.parseDouble(cpm);
    }
}
