/*
 * Stand-in for the Baidu SDK's express ad, which can't be had: the member the project calls (its ad
 * data).
 */
package com.baidu.mobads.sdk.api;

public interface ExpressResponse {

    NativeResponse getAdData();
}
