/*
 * Stand-in for the Kuaishou SDK's reward video ad, which can't be had: an ad of the inventory, its
 * data in mAdInfo, where the project reads it.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdInfo;

import org.json.JSONObject;

public class KsRewardVideoAd extends KsAdBase {

    private final AdInfo mAdInfo = info;

    KsRewardVideoAd(JSONObject ad) {
        super(ad);
    }
}
