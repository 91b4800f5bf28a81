/*
 * Overridable no-op hooks for request progress, with a cacheable flag that is read when the
 * HttpClient callback is built.
 */
package com.baidu.oauth.sdkbqt.network.request;

import java.util.HashMap;

public class RequestListener {

    protected boolean cacheable;

    public RequestListener(boolean cacheable) {

        this.cacheable = cacheable;
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }

    protected void onSuccess(int statusCode, String responseString) {
    }

    /**
     * The default drops the headers and forwards to the two-argument form, so a subclass may
     * override either one.
     */
    protected void onSuccess(int statusCode, String responseString, HashMap<String, String> headers) {
        onSuccess(statusCode, responseString);
    }

    protected void onFailure(Throwable throwable, int errorCode, String responseString) {
    }

    public boolean isCacheable() {

        return cacheable;
    }
}
