package com.lannevel.union.sdk.ad;

/**
 * What the ad wrappers share: the ad's payload, and its age since the payload came, which is
 * valid for the payload's valid time.
 */
abstract class BaseAdImpl {

    private volatile AdPayload adInfo;
    /**
     * The age starts at construction. An ad built before its payload arrives therefore ages from
     * then until setAdInfo restarts it.
     */
    private volatile long loadedAt = System.currentTimeMillis();

    /** Starts with the ad's payload, or with an empty one until the ad loads; a payload naming no network gets this one. */
    BaseAdImpl(AdPayload adInfo, String source) {
        if (adInfo == null) {
            adInfo = new AdPayload();
        }
        if (adInfo.source == null) {
            adInfo.source = source;
        }
        this.adInfo = adInfo;
    }

    public AdPayload getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdPayload adInfo) {
        this.adInfo = adInfo;
        loadedAt = System.currentTimeMillis();
    }

    public String getCpm() {
        return adInfo.cpm;
    }

    public String getWfSort() {
        return adInfo.wfSort;
    }

    public String getCacheTime() {
        return String.valueOf(System.currentTimeMillis() - loadedAt);
    }

    public boolean isValid() {
        // Valid while the age in ms is below validTime. A validTime of 0 makes the ad invalid at
        // once, since the age is never negative.
        return System.currentTimeMillis() - loadedAt < adInfo.validTime;
    }
}
