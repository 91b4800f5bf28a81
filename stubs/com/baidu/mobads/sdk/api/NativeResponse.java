/*
 * Stand-in for the Baidu SDK's native ad data, which can't be had: the members the project calls.
 */
package com.baidu.mobads.sdk.api;

import java.util.LinkedHashMap;

public interface NativeResponse {

    String getAppPackage();

    String getECPMLevel();

    void biddingSuccess(LinkedHashMap<String, Object> info);

    void biddingFail(LinkedHashMap<String, Object> info);
}
