/*
 * Loads a splash ad by walking an ordered list of waterfall entries, each carrying a network id
 * and a unit id. startLoad takes the head entry, copies its position, valid time and cpm onto the
 * slot, removes it, and posts the load to the main looper. There the id selects a loader, which
 * receives this object, the source and the timeout. An unknown id leads to another startLoad,
 * until a known id is found or the list runs out. loadAd is a separate single-shot path keyed by
 * tag names; it passes no strategy to the loaders and leaves the list untouched.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

public final class SplashWaterfall implements AdLoadStrategy {
    UnionAdSlot adSlot;
    UnionSplashAd.UnionSplashAdListener listener;
    long timeoutMs;
    /**
     * Consumed from the front; its size decides isLoadDone.
     */
    private List<AdSetting.Data.As.Wf.So> splashSdks;
    private Handler handler;
    /**
     * Set to true in the constructor and passed to every loader.
     */
    boolean sortEnabled;

    public SplashWaterfall(
            UnionAdSlot adSlot,
            List<AdSetting.Data.As.Wf.So> splashSdks,
            UnionSplashAd.UnionSplashAdListener listener,
            long timeoutMs
    ) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.splashSdks = splashSdks;
        this.sortEnabled = true;
        this.timeoutMs = timeoutMs;

        handler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onFail(final String sdk) {}

    @Override
    public void onAdLoaded(Object result) {

    }

    @Override
    public boolean isLoadDone() {
        // Done when nothing can be loaded: no slot, no listener, or no entries left.
        if (adSlot == null || listener == null || splashSdks == null || splashSdks.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(int code, String message) {
        // Always returns false and reports nothing to the listener.
        return false;
    }

    @Override
    public void startLoad(final String source) {
        if (adSlot == null || listener == null || splashSdks == null || splashSdks.size() == 0) {
            return;
        }
        int sdkCount = splashSdks.size();


        // Id and unit are copied into finals before the head is removed. The posted runnable runs
        // later, when the list head has already moved on.
        final String sdk = splashSdks.get(0).getId();
        final String unitId = splashSdks.get(0).getSi();
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);

        // Position is stored as a string, so pos 3 becomes "3".
        adSlot.setWf_sort(splashSdks.get(0).getPos() + "");
        adSlot.setWf_switch("1");
        adSlot.setValid_time(splashSdks.get(0).getVt());
        adSlot.setCpm(splashSdks.get(0).getCpm());

        splashSdks.remove(0);

        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The unit id comes from the entry itself, not from a lookup by slot id as in
                // loadAd.
                adSlot.setUnitId(unitId);
                // An id that matches none of these branches goes on to the next entry, or tells
                // the listener when none is left.
                if("tt".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdHandler.loadSplashFetch(adSlot, listener, SplashWaterfall.this, source, timeoutMs, sortEnabled);
                } else if("gdt".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdapter.loadSplashFetch(adSlot, listener, SplashWaterfall.this, source, timeoutMs, sortEnabled);
                } else if("ks".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    // The ks loader is the only one here not given timeoutMs.
                    KsAdLoader.loadSplashAd(adSlot, listener, SplashWaterfall.this, source, sortEnabled);

                } else if("noah".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    NoahAdapter.loadSplashAd(adSlot, listener, SplashWaterfall.this, source, timeoutMs, sortEnabled);
                }else if("ssp".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    DownloadSourceManager.loadSplashFetch(adSlot, listener, SplashWaterfall.this, source, timeoutMs, sortEnabled);
                }else if("smb".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                    SmbAdHandler.loadSplashFetch(adSlot, listener, SplashWaterfall.this, source, timeoutMs, sortEnabled);
                } else if (isLoadDone()) {
                    listener.onError(-1, "no splash source left");
                } else {
                    startLoad(source);
                }
            }
        });
    }

    @Override
    public void loadAd(String adxSlotId, String currentSdk) {
        // Unlike startLoad, this path passes null where startLoad passes this, so no strategy
        // object reaches the loader.
        if(adSlot == null || listener == null) {
            return;
        }
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);
        // Tags here carry the __sdk__ prefix. Anything else, null included, goes to tt, and only
        // the gdt branch sets an app id.
        if("__sdk__gdt".equals(adxSlotId)){
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdapter.loadSplashFetch(adSlot, listener, null, currentSdk, timeoutMs, sortEnabled);
        } else if("__sdk__ks".equals(adxSlotId)){
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsAdLoader.loadSplashAd(adSlot, listener, null, currentSdk, sortEnabled);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtAdHandler.loadSplashFetch(adSlot, listener, null, currentSdk, timeoutMs, sortEnabled);
        }
    }

    @Override
    public void onBiddingResult(List<String> result, UnionRewardVideoAd winner) {

    }
}
