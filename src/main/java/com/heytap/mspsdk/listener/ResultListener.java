package com.heytap.mspsdk.listener;

/**
 * Getting the current request result callback
 */
public interface ResultListener {
    /**
     * Receives the result of the current request.
     */
    void onResult(RequestResult response);
}
