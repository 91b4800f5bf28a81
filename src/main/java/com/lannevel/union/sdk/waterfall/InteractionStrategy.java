/*
 * Loads one interstitial ad for a slot from a single network chosen by id. It hands the slot and
 * the caller's listener to that network's adapter. startLoad marks the strategy done and picks the
 * network opposite to the given load type, then loadAd fills in the app id and unit id for that
 * network and starts the adapter. The lifecycle callbacks do nothing, so results reach the caller
 * only through the listener.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

public final class InteractionStrategy implements AdLoadStrategy {
    private UnionAdSlot slot;
    private UnionInteractionAd.UnionInteractionAdListener interactionAdListener;
    /**
     * Set by the first startLoad and never cleared, so isLoadDone reports done once any load has
     * begun, whether or not it succeeded.
     */
    private boolean loaded;

    public InteractionStrategy(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener) {
        this.slot = slot;
        this.interactionAdListener = listener;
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
        loaded = true;
        // A "tt" load type, in any case, picks gdt, and every other value, null included, picks
        // tt, so startLoad never reaches the ssp branch.
        String adId = "tt".equalsIgnoreCase(loadType) ? "__sdk__gdt" : "__sdk__tt";
        loadAd(adId, loadType);
    }

    @Override
    public void loadAd(String adId, String loadType) {
        if (slot == null || interactionAdListener == null) {
            //没有设置回调暂不需要加载
            return;
        }

        // Each request asks for a single ad, and each named branch takes its app id and unit id
        // from the same network key.
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(adId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdapter.loadInteractionAd(slot, interactionAdListener, null, loadType, false);
        } else if ("__sdk__ssp".equals(adId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            DownloadSourceManager.loadInteractionAd(slot, interactionAdListener, null, loadType, false);

        } else if ("__sdk__tt".equals(adId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TtAdHandler.loadInteractionAd(slot, interactionAdListener, null, loadType, false);
        } else {
            // Unknown ids fall back to tt, but this branch keeps the app id already on the slot
            // and also sets the slot type from the tt config.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            slot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(slot.getSlotId(), "tt"));
            TtAdHandler.loadInteractionAd(slot, interactionAdListener, null, loadType, false);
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
