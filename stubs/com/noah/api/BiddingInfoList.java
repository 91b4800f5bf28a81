/*
 * Stand-in for the NOAH SDK's list of bidding results, which can't be had.
 */
package com.noah.api;

import java.util.ArrayList;
import java.util.List;

public class BiddingInfoList {

    public final List<BiddingInfo> infos = new ArrayList<>();

    public static BiddingInfoList newBuilder() {
        return new BiddingInfoList();
    }

    public BiddingInfoList add(BiddingInfo info) {
        infos.add(info);
        return this;
    }

    public BiddingInfoList build() {
        return this;
    }

    @Override
    public String toString() {
        return infos.toString();
    }
}
