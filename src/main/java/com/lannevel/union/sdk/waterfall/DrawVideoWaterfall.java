/*
 * Loads a draw video ad from one of three networks in a fixed rotation, with at most two rounds
 * before the strategy counts itself done. startLoad picks the network that follows the given one
 * and hands its tag to loadAd. loadAd fills the slot's unit id, plus the app id for gdt, and calls
 * that network's loader with this object as the strategy. The other callbacks hold no logic, so
 * isLoadDone only turns true through startLoad.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

public final class DrawVideoWaterfall implements AdLoadStrategy {
    private UnionAdSlot adSlot;
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;
    //已经加载完成次数
    private int loadCount;
    //是否结束
    private boolean finished;

    @Override
    public void onStart() {

    }

    @Override
    public void onFail(String sdk) {

    }

    @Override
    public void onAdLoaded(Object result) {

    }

    @Override
    public boolean isLoadDone() {
        return finished;
    }

    @Override
    public boolean onError(int code, String message) {
        return false;
    }

    public DrawVideoWaterfall(UnionAdSlot adSlot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    @Override
    public void startLoad(String currentSdk) {
        // Counts calls, not outcomes. For example, startLoad("gdt") followed by startLoad("ks")
        // leaves loadCount at 2 and finished true, whatever happened to either load.
        loadCount++;
        if (loadCount >= 2) {
            finished = true;
        }
        // The default also covers null and unknown names, because equalsIgnoreCase on a literal
        // returns false for null. So tt goes to gdt, gdt to ks, and ks or anything else to tt.
        String sdk = "__sdk__tt";
        if ("tt".equalsIgnoreCase(currentSdk)) {
            sdk = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(currentSdk)) {
            sdk = "__sdk__ks";
        } else if ("ks".equalsIgnoreCase(currentSdk)) {
            sdk = "__sdk__tt";
        }
        loadAd(sdk, currentSdk);
    }

    @Override
    public void loadAd(String adxSlotId, String currentSdk) {
        // Without either one nothing is requested and this method reports nothing.
        if (adSlot == null || listener == null) {
            return;
        }
        long adSlotId = adSlot.getSlotId();
        if("__sdk__gdt".equals(adxSlotId)){
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdapter.loadDrawVideo(adSlot, this, listener, currentSdk, false);
        } else if("__sdk__ks".equals(adxSlotId)){
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsAdLoader.loadDrawAd(adSlot, this, listener, currentSdk, false);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtAdHandler.loadDrawVideo(adSlot, this, listener, currentSdk, false);
        }
    }

    @Override
    public void onBiddingResult(List<String> result, UnionRewardVideoAd winner) {

    }
}
