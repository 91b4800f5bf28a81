/*
 * Stand-in for the Baidu SDK's express ad, which can't be had: the members the project calls (its
 * ad data, price, bidding notices and the listener of its exposure and clicks).
 */
package com.baidu.mobads.sdk.api;

import java.util.LinkedHashMap;

public interface ExpressResponse {

    interface ExpressInteractionListener {
        void onAdExposed();

        void onAdClick();
    }

    NativeResponse getAdData();

    String getECPMLevel();

    void biddingSuccess(LinkedHashMap<String, Object> info);

    void biddingFail(LinkedHashMap<String, Object> info);

    void setInteractionListener(ExpressInteractionListener listener);
}
