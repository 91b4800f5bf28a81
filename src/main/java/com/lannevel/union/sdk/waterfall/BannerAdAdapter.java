/*
 * Loads one banner ad through one of two ad sources, picked by which source the caller names as
 * already tried. startLoad maps that name to an internal key and passes both to loadAd. loadAd
 * fills the shared slot with the chosen source's ids and hands the slot and listener to that
 * source's banner loader. The load-done flag turns true on the first startLoad and stays true.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

/**
 * Loads banner ads, switching to the other source when one has been tried.
 */
public final class BannerAdAdapter implements AdLoadStrategy {
    private UnionAdSlot slot;
    private UnionBannerAd.UnionBannerAdListener listener;
    /**
     * Set by startLoad and never cleared, so isLoadDone reports true from the first startLoad call
     * onward.
     */
    private boolean loaded;

    public BannerAdAdapter(UnionAdSlot unionAdSlot, UnionBannerAd.UnionBannerAdListener unionBannerAdListener) {
        this.slot = unionAdSlot;
        this.listener = unionBannerAdListener;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onFail(String str) {

    }

    @Override
    public final void onAdLoaded(Object obj) {

    }

    /**
     * The argument names the source already used, and this picks the other one. For example, "TT"
     * gives "__sdk__gdt". Any other value, including null, gives "__sdk__tt", since
     * equalsIgnoreCase on null returns false.
     */
    @Override
    public final void startLoad(String str) {
        this.loaded = true;
        String sdkKey = "__sdk__tt";
        if ("tt".equalsIgnoreCase(str)) {
            sdkKey = "__sdk__gdt";
        }
        loadAd(sdkKey, str);
    }

    @Override
    public final void loadAd(String sdk, String lastSdk) {
        // With no slot or no listener, nothing loads and the listener gets no callback.
        if (this.slot != null && this.listener != null) {
            Long.valueOf(this.slot.getSlotId());
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(sdk)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                GdtAdapter.loadBanner(this.slot, this.listener, null, "", false);
                return;
            }
            // Any key other than "__sdk__gdt" ends here. This branch sets only the unit id, so the
            // slot keeps whatever app id it had before.
            this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
            TtAdHandler.loadBanner(this.slot, this.listener, null, lastSdk, false);
        }
    }

    @Override
    public final void onBiddingResult(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {
    }

    @Override
    public final boolean isLoadDone() {
        return this.loaded;
    }

    @Override
    public final boolean onError(int i, String str) {
        return false;
    }
}
