/*
 * Stand-in for the Baidu SDK's feed ad loader, which can't be had: a load answers with the unit's
 * ad from the inventory (the inventory holds one per unit), or the SDK's no-ad error.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {

    private final String adPlaceId;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int errorCode, String message);
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);

        void onNativeFail(int errorCode, String message);
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void loadFeedAd(FeedAdListener listener) {
        FeedResponse response = new FeedResponse();
        if (response.load(adPlaceId)) {
            listener.onNativeLoad(Collections.singletonList(response));
        } else {
            listener.onNativeFail(BaiduAdBase.NO_AD, BaiduAdBase.noAd(adPlaceId));
        }
    }

    public void loadExpressAd(ExpressAdListener listener) {
        FeedResponse response = new FeedResponse();
        if (response.load(adPlaceId)) {
            listener.onNativeLoad(Collections.singletonList(response));
        } else {
            listener.onNativeFail(BaiduAdBase.NO_AD, BaiduAdBase.noAd(adPlaceId));
        }
    }
}
