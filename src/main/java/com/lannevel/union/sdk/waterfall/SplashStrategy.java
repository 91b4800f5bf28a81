/*
 * Loads a splash ad for a slot from gdt or tt, passing the caller's listener and the fetch timeout
 * to the chosen adapter. startLoad flags the strategy as done and picks the network opposite to
 * the load type, then loadAd sets the unit id and starts the fetch. The other callbacks are empty.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

public final class SplashStrategy implements AdLoadStrategy {
    private UnionAdSlot slot;
    /**
     * Passed unchanged to both adapters' splash fetch calls.
     */
    private long timeout;
    private UnionSplashAd.UnionSplashAdListener splashAdListener;
    private boolean loaded;

    public SplashStrategy(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        this.slot = slot;
        this.splashAdListener = listener;
        this.timeout = timeout;

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFail(String errorInfo) {

    }

    @Override
    public void onAdLoaded(Object rewardAd) {

    }


    @Override
    public void startLoad(String loadType) {
        // Set before loading, so isLoadDone is true even if the fetch later fails or the null
        // check in loadAd returns early.
        loaded = true;
        // A "tt" load type, ignoring case, picks gdt, and any other value picks tt.
        String adId = "tt".equalsIgnoreCase(loadType) ? "__sdk__gdt" : "__sdk__tt";
        loadAd(adId, loadType);
    }

    @Override
    public void loadAd(String adId, String loadType) {
        if (slot == null || splashAdListener == null) {
            //没有设置回调暂不需要加载
            return;
        }

        slot.setAdCount(1);
        if ("__sdk__gdt".equals(adId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdapter.loadSplashFetch(slot, splashAdListener,  null, loadType, timeout, false);
        } else {
            // Every id other than gdt goes to tt, and here the app id already on the slot is kept
            // rather than looked up.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdHandler.loadSplashFetch(slot, splashAdListener,  null, loadType, timeout, false);
        }
    }

    @Override
    public void onBiddingResult(List<String> mBiddingUrlList, UnionRewardVideoAd winAd) {

    }

    @Override
    public boolean isLoadDone() {
        return loaded;
    }

    @Override
    public boolean onError(int errorCode, String errorInfo) {
        return false;
    }
}
