/*
 * Drives a reward video waterfall over an ordered list of network tags, consumed from the front
 * one tag per attempt. The list starts as the backup list for the adx slot and can be replaced by
 * a bidding result. startLoad begins the run, skipping a tag that repeats the caller's network
 * when another remains; onFail moves to the next tag and records the failed network as the
 * request's origin. requestSdk posts each load to the main looper and routes by tag to gdt, ks,
 * op, ssp, the stored bidding winner or tt. onError reports to the reward listener only when no
 * tag is left.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.OpAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.adapter.UnionAdLoader;

import java.util.List;

public final class RewardVideoWaterfall implements AdLoadStrategy {
    AdRequest request;
    /**
     * Winner stored by onBiddingResult. It is used when the priority_ad tag comes up.
     */
    UnionRewardVideoAd rewardVideoAd;
    UnionAdSlot adSlot;
    private List<String> backupSdks;
    private int loadCount = 0;
    private Handler handler;

    public RewardVideoWaterfall(UnionAdSlot adSlot, AdRequest request, String adxSlotId) {
        this.request = request;
        this.adSlot = adSlot;
        this.backupSdks = AdTool.getAdTool().getAdxManager().getBackupSdkList(adxSlotId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {

    }

    private void requestSdk(final String sdk, final String waterFall) {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // origin and loading are set on the calling thread before the post, so they already hold
        // when the queued load runs.
        request.origin = waterFall;
        request.loading = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if("__sdk__gdt".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "rw"));
                    // Only the gdt branch also sets a slot type.
                    adSlot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(adSlot.getSlotId(), "gdt"));
                    GdtAdapter.loadRewardVideo(adSlot, request);
                } else if("__sdk__ks".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "rw"));
                    KsAdLoader.loadRewardVideoAd(adSlot, request);
                } else if("__sdk__op".equals(sdk)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "op", "rw"));
                    OpAdHandler.loadRewardVideo(adSlot, request);
                } else if("__sdk__ssp".equals(sdk)){
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp", "rw"));
                    DownloadSourceManager.loadRewardVideo(adSlot, request);
                } else if("priority_ad".equalsIgnoreCase(sdk)){
                    if(rewardVideoAd != null) {
                        request.rewardListener.onLoad(rewardVideoAd);
                    } else {
                        UnionAdLoader.loadRewardVideoAds(adSlot, "adx", request.rewardListener, RewardVideoWaterfall.this, false);
                    }
                } else {
                    // 其余情况（包括tt）默认走tt
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "rw"));
                    TtAdHandler.loadRewardVideo(adSlot, request);
                }
            }
        });
    }

    @Override
    public void onFail(String sdk) {
        // The sdk argument is used only as the origin of the next request. For example, a failure
        // reported as "ks" with list [__sdk__tt] requests tt with origin "ks".
        if(adSlot == null || request.rewardListener == null || backupSdks == null || backupSdks.size() == 0) {
            return;
        }
        String sdk2 = backupSdks.get(0);
        backupSdks.remove(0);
        loadCount ++;
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);

        requestSdk(sdk2, sdk);
    }

    @Override
    public void onAdLoaded(Object rewardVideoAd) {
        if(request != null && request.rewardListener != null) {
            // The cast throws ClassCastException for anything other than a UnionRewardVideoAd.
            request.rewardListener.onLoad((UnionRewardVideoAd)rewardVideoAd);
        }
    }

    @Override
    public boolean isLoadDone() {
        if(this.adSlot == null || this.request.rewardListener == null || backupSdks == null || backupSdks.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(int code, String message) {
        // While tags remain, the error is swallowed and false is returned; only an exhausted list
        // reaches the listener.
        if(this.adSlot != null && request.rewardListener != null && backupSdks != null && backupSdks.size() != 0) {
            return false;
        }

        // 全部请求完毕，回传失败
        if(request.rewardListener != null) {
            request.rewardListener.onError(code, message);
        }
        return true;
    }

    @Override
    public void startLoad(String currentSdk) {
        if(adSlot == null || request.rewardListener == null || backupSdks == null || backupSdks.size() == 0) {
            return;
        }
        int sdkCount = backupSdks.size();
        String sdk = backupSdks.get(0);
        backupSdks.remove(0);

        // Example: list [__sdk__gdt, __sdk__op] with currentSdk "gdt" requests op. A lone
        // __sdk__gdt is still requested, because the skip needs another tag left.
        if(("__sdk__gdt".equalsIgnoreCase(sdk) && "gdt".equals(currentSdk) && backupSdks.size() > 0)
                || ("__sdk__tt".equalsIgnoreCase(sdk) && "tt".equals(currentSdk) && backupSdks.size() > 0)) {
            sdk = backupSdks.get(0);
            backupSdks.remove(0);
        }
        loadCount ++;
        long adSlotId = adSlot.getSlotId();
        adSlot.setAdCount(1);

        // currentSdk becomes the origin of the request.
        requestSdk(sdk, currentSdk);
    }

    @Override
    public void loadAd(String adxSlotId, String currentSdk) {

    }

    @Override
    public void onBiddingResult(List<String> result, UnionRewardVideoAd winner) {
        // When the list is null, the result list itself is adopted, so later remove(0) calls
        // change the caller's list. Otherwise the contents are copied into the existing list.
        if(backupSdks == null) {
            backupSdks = result;
        } else {
            backupSdks.clear();
            backupSdks.addAll(result);
        }
        List<String> notSupportSdks = AdTool.getAdTool().getAdxManager().getNotSupportSdkList();
        if (null != notSupportSdks && notSupportSdks.size() > 0) {
            if (null != backupSdks && backupSdks.size() > 0) {
                // removeAll drops every occurrence of each unsupported tag. For example,
                // [__sdk__ks, priority_ad, __sdk__op] minus [__sdk__op] leaves [__sdk__ks,
                // priority_ad].
                backupSdks.removeAll(notSupportSdks);
                int sdkCount = backupSdks.size();
            }
        }
        // Stored even when null, in which case a later priority_ad tag starts a fresh adx load.
        this.rewardVideoAd = winner;
    }
}
