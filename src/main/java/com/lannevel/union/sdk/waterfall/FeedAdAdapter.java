/*
 * Loads a feed ad by trying the entries of a configured waterfall list from its front, one source
 * per attempt. startLoad runs on a per-slot worker thread. It copies the head entry's position,
 * valid time and price into the shared slot, removes that entry, and dispatches on the entry's id
 * to the matching source loader, passing itself along. loadAd instead resolves a unit id for a
 * fixed source key and passes no adapter. isLoadDone is true once the list is empty or the slot or
 * listener is missing.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;

/**
 * Loads feed ads by walking the configured waterfall entries.
 */
public final class FeedAdAdapter implements AdLoadStrategy {
    UnionAdSlot slot;
    UnionFeedAd.UnionFeedAdListener listener;
    /**
     * The list given to the constructor is kept by reference and shrinks by one entry each time a
     * startLoad task runs.
     */
    List<AdSetting.Data.As.Wf.So> waterfall;
    /**
     * Set true by the constructor and handed to each loader that startLoad calls.
     */
    boolean autoLoad;
    private Handler mainHandler;

    public FeedAdAdapter(UnionAdSlot unionAdSlot, List<AdSetting.Data.As.Wf.So> list, UnionFeedAd.UnionFeedAdListener unionFeedAdListener) {
        this.slot = unionAdSlot;
        this.listener = unionFeedAdListener;
        this.waterfall = list;
        autoLoad = true;
        mainHandler = new Handler(Looper.getMainLooper());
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
     * The argument reaches only the gdt and ssp loaders. The tt, ks and noah loaders get an empty
     * string instead.
     */
    @Override
    public final void startLoad(final String str) {
        if (this.slot != null && this.listener != null) {
            final List<AdSetting.Data.As.Wf.So> list = this.waterfall;
            // A null or empty waterfall submits no task and calls no listener method.
            if (list != null && list.size() != 0) {
                // Take the next waterfall entry off the list and load it from the slot's pool.
                ExecutorServiceFactory.getThreadPool(this.slot.getSlotId(), 1).submit(new Runnable() {
                    @Override
                    public final void run() {
                        Integer.valueOf(FeedAdAdapter.this.waterfall.size());
                        final String id = FeedAdAdapter.this.waterfall.get(0).getId();
                        final String si = FeedAdAdapter.this.waterfall.get(0).getSi();
                        Long.valueOf(FeedAdAdapter.this.slot.getSlotId());
                        // Each head-entry field is read before remove(0) below, so the slot
                        // describes the entry being loaded.
                        FeedAdAdapter.this.slot.setAdCount(1);
                        FeedAdAdapter.this.slot.setWf_sort(FeedAdAdapter.this.waterfall.get(0).getPos() + "");
                        FeedAdAdapter.this.slot.setWf_switch("1");
                        FeedAdAdapter.this.slot.setValid_time(FeedAdAdapter.this.waterfall.get(0).getVt());
                        FeedAdAdapter.this.slot.setCpm(FeedAdAdapter.this.waterfall.get(0).getCpm());
                        // Removing the entry before dispatch means a retry through startLoad
                        // starts at the next entry and never repeats this one.
                        FeedAdAdapter.this.waterfall.remove(0);
                        FeedAdAdapter feedAdAdapter = FeedAdAdapter.this;
                        String sdk = str;
                        // The entry's own unit id is used here, unlike loadAd, which asks the ADX
                        // manager for one.
                        feedAdAdapter.slot.setUnitId(si);
                        // An id not among gdt, tt, ks, ssp and noah goes on to the next entry, or
                        // tells the listener when none is left.
                        if ("gdt".equals(id)) {
                            feedAdAdapter.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            // A slot type of 1 picks the native feed loader, and any other value
                            // picks the express loader. The same rule applies to ssp below.
                            if (feedAdAdapter.slot.getSlotType() == 1) {
                                GdtAdapter.loadNativeFeed(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, sdk, feedAdAdapter.autoLoad);
                            } else {
                                GdtAdapter.loadExpressFeed(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, sdk, feedAdAdapter.autoLoad);
                            }
                        } else if ("tt".equals(id)) {
                            feedAdAdapter.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                            TtAdHandler.loadFeedAd(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, "", feedAdAdapter.autoLoad);
                        } else if ("ks".equals(id)) {
                            feedAdAdapter.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsAdLoader.loadFeedAd(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, "", feedAdAdapter.autoLoad);
                        } else if ("ssp".equals(id)) {
                            feedAdAdapter.slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            if (feedAdAdapter.slot.getSlotType() == 1) {
                                DownloadSourceManager.loadNativeFeed(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, sdk, feedAdAdapter.autoLoad);
                            } else {
                                DownloadSourceManager.loadExpressFeed(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, sdk, feedAdAdapter.autoLoad);
                            }
                        } else if ("noah".equals(id)) {
                            feedAdAdapter.slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                            NoahAdapter.loadFeedAd(feedAdAdapter.slot, feedAdAdapter.listener, feedAdAdapter, "", feedAdAdapter.autoLoad);
                        } else if (feedAdAdapter.isLoadDone()) {
                            feedAdAdapter.listener.onError(-1, "no feed source left");
                        } else {
                            feedAdAdapter.startLoad(sdk);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only "__sdk__gdt" and "__sdk__ssp" are matched, and any other key falls through to tt. Only
     * the gdt branch sets the app id. Each loader gets a null adapter and true for its last
     * argument.
     */
    @Override
    public final void loadAd(String sdk, String lastSdk) {
        if (this.slot != null && this.listener != null) {
            Long.valueOf(this.slot.getSlotId());
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(sdk)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                if (this.slot.getSlotType() == 1) {
                    GdtAdapter.loadNativeFeed(this.slot, this.listener, null, "", true);
                } else {
                    GdtAdapter.loadExpressFeed(this.slot, this.listener, null, "", true);
                }
            } else if ("__sdk__ssp".equals(sdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ssp"));
                if (this.slot.getSlotType() == 1) {
                    DownloadSourceManager.loadNativeFeed(this.slot, this.listener, null, "", true);
                } else {
                    DownloadSourceManager.loadExpressFeed(this.slot, this.listener, null, "", true);
                }
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                TtAdHandler.loadFeedAd(this.slot, this.listener, null, lastSdk, true);
            }
        }
    }

    @Override
    public final void onBiddingResult(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {
    }

    /**
     * Returns true when there is no slot, no listener, or no waterfall entry left. In startLoad
     * this check separates retrying from reporting an error.
     */
    @Override
    public final boolean isLoadDone() {
        UnionAdSlot unionAdSlot = this.slot;
        if (unionAdSlot == null || this.listener == null) {
            return true;
        }
        List<AdSetting.Data.As.Wf.So> list = this.waterfall;
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onError(int i, String str) {
        return false;
    }
}
