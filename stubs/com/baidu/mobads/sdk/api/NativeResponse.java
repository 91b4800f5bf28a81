/*
 * Stand-in for the Baidu SDK's native ad data, which can't be had: the member the project calls.
 */
package com.baidu.mobads.sdk.api;

public interface NativeResponse {

    String getAppPackage();
}
