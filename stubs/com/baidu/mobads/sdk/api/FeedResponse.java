/*
 * Stand-in for the Baidu SDK's feed ads (native and express), which can't be had: one ad of the
 * inventory; its JSON sits at a.y and h.ah, where the project reads it.
 */
package com.baidu.mobads.sdk.api;

class FeedResponse extends BaiduAdBase implements NativeResponse, ExpressResponse {

    private Object a, h;
    /** Told of the ad's exposure and clicks when the host shows it. */
    ExpressInteractionListener listener;

    @Override
    boolean load(String adPlaceId) {
        if (!super.load(adPlaceId)) {
            return false;
        }
        a = h = AdProd.of(ad);
        return true;
    }

    @Override
    public String getAppPackage() {
        return ad.optString("package");
    }

    @Override
    public NativeResponse getAdData() {
        return this;
    }

    @Override
    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }
}
