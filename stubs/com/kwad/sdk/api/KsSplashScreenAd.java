/*
 * Stand-in for the Kuaishou SDK's splash ad, which can't be had: an ad of the inventory, its data
 * in mAdTemplate, where the project reads it.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

public class KsSplashScreenAd extends KsAdBase {

    private final AdTemplate mAdTemplate = template();

    KsSplashScreenAd(JSONObject ad) {
        super(ad);
    }
}
