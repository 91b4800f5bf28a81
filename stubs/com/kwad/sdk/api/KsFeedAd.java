/*
 * Stand-in for the Kuaishou SDK's feed ad, which can't be had: an ad of the inventory, its data in
 * mAdInfo, where the project reads it.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdInfo;

import org.json.JSONObject;

public class KsFeedAd extends KsAdBase {

    private final AdInfo mAdInfo = info;

    KsFeedAd(JSONObject ad) {
        super(ad);
    }
}
