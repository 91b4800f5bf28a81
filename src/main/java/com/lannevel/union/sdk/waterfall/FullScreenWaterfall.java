/*
 * Runs a full-screen video waterfall over an ordered list of network tags, fetched for the adx
 * slot id at construction. startLoad takes the first tag, skipping it when it names the caller's
 * own network and more tags remain; onFail takes the next one. Both consume entries from the front
 * of the list. requestSdk posts each load onto the main looper and picks the loader and unit id by
 * tag: gdt, ssp and ks are matched exactly and anything else goes to tt. onError stays silent
 * while tags remain and reports to the full-screen listener once the list is empty.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.TtAdHandler;

import java.util.List;

public final class FullScreenWaterfall implements AdLoadStrategy {
    UnionAdSlot adSlot;
    AdRequest listener;
    private List<String> backupSdks;
    private int loadCount = 0;
    /**
     * Bound to the main looper so every network load starts on the UI thread, whichever thread
     * called startLoad or onFail.
     */
    private Handler handler;

    public FullScreenWaterfall(UnionAdSlot adSlot, AdRequest listener, String adxSlotId) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.backupSdks = AdTool.getAdTool().getAdxManager().getFullScreenBackupSdkList(adxSlotId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {

    }

    private void requestSdk(final String sdk) {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if("__sdk__gdt".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    // Unit ids are looked up on each call from the slot id, so the same slot
                    // object is reused with a different unit for each network tried.
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "fs"));
                    GdtAdapter.loadFullScreenVideo(adSlot, listener);
                } else if("__sdk__ssp".equals(sdk)) {
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(),"ssp", "fs"));
                    DownloadSourceManager.loadFullScreenVideo(adSlot, listener);
                } else if("__sdk__ks".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "fs"));
                    KsAdLoader.loadFullScreenVideoAd(adSlot, listener);

                } else {
                    // 其余情况（包括tt）默认走tt
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "fs"));
                    TtAdHandler.loadFullScreenVideo(adSlot, listener);
                }
            }
        });
    }

    @Override
    public void onFail(String sdk) {
        // The sdk argument is ignored and the next tag always comes from the list head. With the
        // list empty nothing happens here, and the final error is left to onError.
        if(adSlot == null || listener.fullScreenListener == null || backupSdks == null || backupSdks.size() == 0) {
            return;
        }

        String sdk2 = backupSdks.get(0);
        backupSdks.remove(0);
        loadCount ++;
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);

        requestSdk(sdk2);
    }

    @Override
    public void onAdLoaded(Object fullScreenVideoAd) {
        if(listener != null && listener.fullScreenListener != null) {
            // The cast throws ClassCastException if a loader passes anything other than a
            // UnionFullScreenVideoAd.
            listener.fullScreenListener.onLoad((UnionFullScreenVideoAd)fullScreenVideoAd);
        }
    }

    @Override
    public boolean isLoadDone() {
        if(this.adSlot == null || listener.fullScreenListener == null || backupSdks == null || backupSdks.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(int code, String message) {
        // This is the negation of the isLoadDone condition. While tags remain, the error is
        // swallowed and false is returned, leaving the next attempt to onFail.
        if(adSlot != null && listener.fullScreenListener != null && backupSdks != null && backupSdks.size() != 0) {
            return false;
        }

        // 全部请求完毕，回传失败
        if(listener.fullScreenListener != null) {
            listener.fullScreenListener.onError(code, message);
        }
        return true;
    }


    @Override
    public void startLoad(String currentSdk) {
        // With no tags left, the call returns without notifying the listener.
        if(listener == null || adSlot == null || listener.fullScreenListener == null || backupSdks == null || backupSdks.size() == 0) {
            return;
        }
        int sdkCount = backupSdks.size();
        String sdk = backupSdks.get(0);
        backupSdks.remove(0);

        // The tag comparison ignores case, but currentSdk must match exactly. Example: list
        // [__sdk__tt, __sdk__ks] with currentSdk "tt" drops tt and requests ks, emptying the list.
        // A lone [__sdk__tt] is still requested, because the skip needs another tag.
        if(("__sdk__gdt".equalsIgnoreCase(sdk) && "gdt".equals(currentSdk) && backupSdks.size() > 0)
            || ("__sdk__tt".equalsIgnoreCase(sdk) && "tt".equals(currentSdk) && backupSdks.size() > 0)) {
            sdk = backupSdks.get(0);
            backupSdks.remove(0);
        }
        loadCount ++;
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);
        // Records where the request came from before the load is posted.
        listener.origin = currentSdk;
        requestSdk(sdk);
    }

    @Override
    public void loadAd(String adxSlotId, String currentSdk) {

    }

    @Override
    public void onBiddingResult(List<String> result, UnionRewardVideoAd winner) {

    }
}
