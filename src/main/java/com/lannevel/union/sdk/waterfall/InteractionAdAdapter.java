/*
 * Loads an interaction ad by walking a configured waterfall list from its front. startLoad reads
 * and removes the head entry on a worker pool and copies its position, valid time, slot type and
 * price into the shared slot. It then posts the source dispatch to the main thread, where the
 * entry's unit id is set and the matching loader is called with this adapter. An unknown id leads
 * to a retry, or to a listener error once the list is empty. loadAd loads from a fixed source key
 * with a unit id resolved by the ADX manager.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;

/**
 * Loads interaction ads by walking the configured waterfall entries.
 */
public final class InteractionAdAdapter implements AdLoadStrategy {
    UnionAdSlot slot;
    /**
     * Shared with the caller by reference and consumed from index 0 as entries are tried.
     */
    List<AdSetting.Data.As.Wf.So> waterfall;
    UnionInteractionAd.UnionInteractionAdListener listener;
    boolean autoLoad;
    /**
     * Created in the constructor and recreated in startLoad if it was cleared, so the dispatch
     * post always has a main-looper handler.
     */
    Handler mainHandler;

    public InteractionAdAdapter(UnionAdSlot unionAdSlot, List<AdSetting.Data.As.Wf.So> list, UnionInteractionAd.UnionInteractionAdListener unionInteractionAdListener) {
        this.slot = unionAdSlot;
        this.listener = unionInteractionAdListener;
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
    public final void onAdLoaded(Object o) {

    }

    /**
     * The argument goes to the gdt and ssp loaders and to any retry. The tt and ks loaders get an
     * empty string.
     */
    @Override
    public final void startLoad(final String str) {
        if (this.slot != null && this.listener != null) {
            final List<AdSetting.Data.As.Wf.So> list = this.waterfall;
            // An empty or null waterfall makes this a no-op with no listener callback.
            if (list != null && list.size() != 0) {
                Integer.valueOf(this.waterfall.size());
                // Take the next waterfall entry off the list, then load it on the main thread.
                ExecutorServiceFactory.getThreadPool(6).submit(new Runnable() {
                    @Override
                    public final void run() {
                        final String id = InteractionAdAdapter.this.waterfall.get(0).getId();
                        final String si = InteractionAdAdapter.this.waterfall.get(0).getSi();
                        InteractionAdAdapter.this.slot.setAdCount(1);
                        InteractionAdAdapter.this.slot.setWf_sort(InteractionAdAdapter.this.waterfall.get(0).getPos() + "");
                        InteractionAdAdapter.this.slot.setWf_switch("1");
                        InteractionAdAdapter.this.slot.setValid_time(InteractionAdAdapter.this.waterfall.get(0).getVt());
                        // The entry's slot type overwrites the slot's own, so each source receives
                        // the type configured for that entry.
                        InteractionAdAdapter.this.slot.setSlotType(InteractionAdAdapter.this.waterfall.get(0).getSt());
                        InteractionAdAdapter.this.slot.setCpm(InteractionAdAdapter.this.waterfall.get(0).getCpm());
                        // Removed on the worker thread before the main-thread post, so the
                        // dispatch and any retry see the shortened list.
                        InteractionAdAdapter.this.waterfall.remove(0);
                        InteractionAdAdapter interactionAdAdapter = InteractionAdAdapter.this;
                        String sdk = str;
                        if (interactionAdAdapter.mainHandler == null) {
                            interactionAdAdapter.mainHandler = new Handler(Looper.getMainLooper());
                        }
                        // The unit id is set and the loader is called on the main thread, after
                        // the worker has finished preparing the slot.
                        interactionAdAdapter.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                InteractionAdAdapter.this.slot.setUnitId(si);
                                // Dispatch is on the entry's id; an id outside gdt, ssp, tt and ks
                                // goes on to the next entry, or tells the listener when none is
                                // left.
                                if ("gdt".equals(id)) {
                                    InteractionAdAdapter.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                                    GdtAdapter.loadInteractionAd(InteractionAdAdapter.this.slot, InteractionAdAdapter.this.listener, InteractionAdAdapter.this, sdk, InteractionAdAdapter.this.autoLoad);
                                } else if ("ssp".equals(id)) {
                                    InteractionAdAdapter.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                                    DownloadSourceManager.loadInteractionAd(InteractionAdAdapter.this.slot, InteractionAdAdapter.this.listener, InteractionAdAdapter.this, sdk, InteractionAdAdapter.this.autoLoad);
                                } else if ("tt".equals(id)) {
                                    InteractionAdAdapter.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                                    TtAdHandler.loadInteractionAd(InteractionAdAdapter.this.slot, InteractionAdAdapter.this.listener, InteractionAdAdapter.this, "", InteractionAdAdapter.this.autoLoad);
                                } else if ("ks".equals(id)) {
                                    InteractionAdAdapter.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                                    KsAdLoader.loadInteractionAd(InteractionAdAdapter.this.slot, InteractionAdAdapter.this.listener, InteractionAdAdapter.this, "", InteractionAdAdapter.this.autoLoad);
                                } else if (InteractionAdAdapter.this.isLoadDone()) {
                                    InteractionAdAdapter.this.listener.onError(-1, "no interstitial source left");
                                } else {
                                    InteractionAdAdapter.this.startLoad(sdk);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Matches "__sdk__gdt", "__sdk__ks" and "__sdk__ssp", and sends any other key to tt. Only the
     * gdt branch sets an app id.
     */
    @Override
    public final void loadAd(String sdk, String lastSdk) {
        if (this.slot != null && this.listener != null) {
            Long.valueOf(this.slot.getSlotId());
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(sdk)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                GdtAdapter.loadInteractionAd(this.slot, this.listener, null, "", true);
            } else if ("__sdk__ks".equals(sdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ks"));
                KsAdLoader.loadInteractionAd(this.slot, this.listener, null, "", true);
            } else if ("__sdk__ssp".equals(sdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ssp"));
                DownloadSourceManager.loadInteractionAd(this.slot, this.listener, null, "", true);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                // The tt branch passes the autoLoad field, while the other branches pass a literal
                // true. Both are true unless the field is changed elsewhere.
                TtAdHandler.loadInteractionAd(this.slot, this.listener, null, "", this.autoLoad);
            }
        }
    }

    @Override
    public final void onBiddingResult(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {
    }

    /**
     * True when the slot or listener is missing or no waterfall entry remains, which is the case
     * in which startLoad reports an error instead of retrying.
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
