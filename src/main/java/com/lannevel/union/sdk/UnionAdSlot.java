package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.LiquidAdSlot;

/**
 * One ad request of the mediation SDK: the exchange's slot with the waterfall parameters of the
 * network entry being tried, and the mediation's own. The loaders clone it for each parallel
 * request and then set the entry's unit, prices and times.
 */
public class UnionAdSlot extends LiquidAdSlot implements Cloneable {

    /**
     * clone copies these fields one by one. They are all primitives or Strings, so a clone shares
     * no mutable state through them.
     */
    private String appId;
    private String placementId;
    private int adCount;
    private int slotType;
    private float expressViewWidth;
    private float expressViewHeight;
    private int template;
    private int screenType;
    private String scene;
    private String ad_online_staus;
    private boolean biddingSlot;
    private boolean high;
    private boolean otherAD;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getSlotType() {
        return slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public int getTemplate() {
        return template;
    }

    public int getScreenType() {
        return screenType;
    }

    public String getScene() {
        return scene;
    }

    public String getAd_online_staus() {
        return ad_online_staus;
    }

    public boolean isBiddingSlot() {
        return biddingSlot;
    }

    public boolean isHigh() {
        return high;
    }

    public boolean isOtherAD() {
        return otherAD;
    }

    /**
     * Narrows Object.clone's return type, so each loader gets its own slot for a parallel request.
     * The class implements Cloneable, so the exception is never thrown here.
     */
    @Override
    public UnionAdSlot clone() throws CloneNotSupportedException {
        return (UnionAdSlot) super.clone();
    }
}
