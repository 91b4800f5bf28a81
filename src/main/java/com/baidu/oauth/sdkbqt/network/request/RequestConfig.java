package com.baidu.oauth.sdkbqt.network.request;

/**
 * The one config every DefaultRequest shares.
 */
public class RequestConfig {
    /**
     * Built eagerly, so every caller gets the same object.
     */
    private static final RequestConfig instance = new RequestConfig();

    public static RequestConfig getInstance() {
        return instance;
    }
}
