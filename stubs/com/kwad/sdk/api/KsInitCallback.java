/*
 * Stand-in for the Kuaishou SDK's start callback, which can't be had.
 */
package com.kwad.sdk.api;

public interface KsInitCallback {

    void onSuccess();

    void onFail(int code, String msg);
}
