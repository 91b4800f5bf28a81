/*
 * Stand-in for the Baidu SDK's reward video ad, which can't be had: the member the project calls
 * (the ad's data by key: act_url, request_id).
 */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAd {

    protected final Map<String, Object> adData = new HashMap<>();

    public Object getAdDataForKey(String key) {
        return adData.get(key);
    }
}
