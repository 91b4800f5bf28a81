/*
 * Loads banner waterfall entries one at a time for a shared slot. Each startLoad step takes the
 * head entry off the vector, writes that entry's settings into the slot, and passes the slot, the
 * listener and itself to the tt or gdt banner loader. The vector and the slot are state that every
 * step changes, and isLoadDone reads the vector to decide when the walk is over. The other
 * AdLoadStrategy callbacks here do nothing or return false.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;
import java.util.Vector;

/**
 * Walks the rest of a banner waterfall for BannerPreloader: each failed load takes the next entry
 * off the list, as FeedAdAdapter does for feeds. Only tt and gdt entries load banners; the others
 * are passed over.
 */
public final class BannerRequest implements AdLoadStrategy {
    private final UnionAdSlot slot;
    private final Vector<AdSetting.Data.As.Wf.So> waterfall;
    private final UnionBannerAd.UnionBannerAdListener listener;

    public BannerRequest(UnionAdSlot slot, Vector<AdSetting.Data.As.Wf.So> waterfall, UnionBannerAd.UnionBannerAdListener listener) {
        this.slot = slot;
        this.waterfall = waterfall;
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFail(String errorInfo) {
    }

    @Override
    public void onAdLoaded(Object ad) {
    }

    @Override
    public void startLoad(final String loadError) {
        if (isLoadDone()) {
            return;
        }
        // The slot's single-thread pool queues its steps one after another, so two steps never
        // take entries or rewrite the slot at the same moment.
        ExecutorServiceFactory.getThreadPool(slot.getSlotId(), 1).submit(new Runnable() {
            @Override
            public void run() {
                // Removing the head uses up the entry, so each step tries the next one and the
                // list shrinks by one per step.
                AdSetting.Data.As.Wf.So so = waterfall.remove(0);
                // The same slot object is reused for every entry, so each field is overwritten
                // here; the ad count is set to 1 and the entry's position goes in as text.
                slot.setAdCount(1);
                slot.setWf_sort(so.getPos() + "");
                slot.setWf_switch("1");
                slot.setValid_time(so.getVt());
                slot.setCpm(so.getCpm());
                slot.setUnitId(so.getSi());
                if ("tt".equals(so.getId())) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdHandler.loadBanner(slot, listener, BannerRequest.this, loadError, true);
                } else if ("gdt".equals(so.getId())) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdapter.loadBanner(slot, listener, BannerRequest.this, loadError, true);
                } else if (isLoadDone()) {
                    listener.onError(-1, "no banner source left");
                } else {
                    startLoad(loadError);
                }
            }
        });
    }

    @Override
    public void loadAd(String adId, String loadError) {
        // 瀑布流按配置顺序加载，不使用指定的广告源
        startLoad(loadError);
    }

    @Override
    public void onBiddingResult(List<String> urls, UnionRewardVideoAd winAd) {
    }

    @Override
    public boolean isLoadDone() {
        // A missing slot, listener or list counts as done, so startLoad never works on null state;
        // an empty list ends the walk.
        return slot == null || listener == null || waterfall == null || waterfall.isEmpty();
    }

    @Override
    public boolean onError(int errorCode, String errorInfo) {
        return false;
    }
}
