/*
 * Stand-in for the NOAH SDK's bidding result, which can't be had: a rival network's bid, as told to
 * NOAH with a win or loss notice.
 */
package com.noah.api;

public class BiddingInfo {

    public String adnName;
    public int price;
    public String bidType;
    public String result;

    public static BiddingInfo newBuilder() {
        return new BiddingInfo();
    }

    public BiddingInfo setAdnName(String adnName) {
        this.adnName = adnName;
        return this;
    }

    public BiddingInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    public BiddingInfo setBidType(String bidType) {
        this.bidType = bidType;
        return this;
    }

    public BiddingInfo setResult(String result) {
        this.result = result;
        return this;
    }

    public BiddingInfo build() {
        return this;
    }

    @Override
    public String toString() {
        return adnName + " " + price + " " + bidType + " " + result;
    }
}
