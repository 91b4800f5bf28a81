package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.AdPayload;

/** What every mediated ad answers while it waits in a cache: its data, price, place and age. */
public interface UnionAd {

    /**
     * Every value here is read while the ad sits in a cache. Price, place and age are returned as
     * strings.
     */
    AdPayload getAdInfo();

    /** The ad's price (yuan per thousand), as the waterfall or the network's bid gave it. */
    String getCpm();

    String getWfSort();

    /** How long the ad has been loaded, in ms. */
    String getCacheTime();

    /** Whether the ad is still within the valid time its waterfall entry gave it. */
    boolean isValid();
}
