/*
 * Routes a load request to an ad network adapter. Each dispatch method copies cpm, waterfall
 * order, valid time and a start timestamp from the chosen AdTypeInfo into the UnionAdSlot. It then
 * picks the adapter by a case-insensitive match on the source string, and any source not listed
 * falls back to the tt handler. preloadVideoAds builds two lists of slot ids from the request and
 * from the ADX manager's configured bidding slots. It updates waterfall offsets from one list,
 * then starts video preloading from the other.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.OpAdHandler;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.adapter.UnionAdLoader;
import com.lannevel.union.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位调度器
 * 职责：根据广告来源负责各类型广告的分发逻辑
 */
public final class AdSlotDispatcher {

    /**
     * 分发信息流广告
     */
    public static void dispatchFeed(UnionAdSlot unionSlot, AdRequest adRequest,
                                    AdTypeInfo sdkUnion) {
        // Every branch of this method calls a splash loader on its adapter.
        String sourceType = sdkUnion.getSource();
        String targetId = sdkUnion.getUnitId();
        unionSlot.setCpm(sdkUnion.getCpm());
        // The numeric sort is turned into a string by concatenation, so 3 becomes "3".
        unionSlot.setWf_sort(sdkUnion.getWf_sort() + "");
        unionSlot.setValid_time(sdkUnion.getValid_time());
        unionSlot.setIs_fs("1");
        // Taken just before the adapter call, so it marks when this fetch began.
        unionSlot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(sourceType)) {
            // Only the gdt branch sets an appId, read from AdUnionTool under the "gdt" key.
            unionSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            unionSlot.setUnitId(targetId);
            GdtAdapter.loadFullScreenSplash(unionSlot, adRequest);
        } else if ("tt".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadFullScreenSplash(unionSlot, adRequest);
        } else if ("ssp".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            DownloadSourceManager.loadFullScreenSplash(unionSlot, adRequest);
        } else if ("ks".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            KsAdLoader.loadFullScreenSplashAd(unionSlot, adRequest);
        } else if ("smb".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            SmbAdHandler.loadSplashAd(unionSlot, adRequest);
        } else {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadFullScreenSplash(unionSlot, adRequest);
        }
    }

    /**
     * 分发激励视频广告
     */
    public static void dispatchBidding(UnionAdSlot unionSlot, AdRequest adRequest,
                                       AdTypeInfo sdkUnion) {
        String sourceType = sdkUnion.getSource();
        String targetId = sdkUnion.getUnitId();
        // Unlike the other dispatch methods, this one also copies the placementId and does not set
        // is_fs.
        unionSlot.setPlacementId(sdkUnion.getPlacementId());
        unionSlot.setCpm(sdkUnion.getCpm());
        unionSlot.setWf_sort(sdkUnion.getWf_sort() + "");
        unionSlot.setValid_time(sdkUnion.getValid_time());
        unionSlot.setStartFetchTime(System.currentTimeMillis());
        // adx and ctest set rpm but no unitId, and they pass the listener, strategy and bidding
        // flag from the request to UnionAdLoader instead of the whole request.
        if ("adx".equalsIgnoreCase(sourceType)
                || "ctest".equalsIgnoreCase(sourceType)) {
            unionSlot.setRpm(sdkUnion.getRpm());
            UnionAdLoader.loadRewardVideoAds(unionSlot, sourceType, adRequest.rewardListener,
                    adRequest.strategy, adRequest.isBidding);
        } else if ("gdt".equalsIgnoreCase(sourceType)) {
            unionSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            unionSlot.setUnitId(targetId);
            GdtAdapter.loadRewardVideo(unionSlot, adRequest);
        } else if ("ssp".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            DownloadSourceManager.loadRewardVideo(unionSlot, adRequest);
        } else if ("tt".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadRewardVideo(unionSlot, adRequest);
        } else if ("ks".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            KsAdLoader.loadRewardVideoAd(unionSlot, adRequest);
        } else if ("op".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            OpAdHandler.loadRewardVideo(unionSlot, adRequest);
        } else if ("noah".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            NoahAdapter.loadRewardVideoAd(unionSlot, adRequest);
        } else if ("smb".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            SmbAdHandler.loadRewardVideo(unionSlot, adRequest);
        } else {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadRewardVideo(unionSlot, adRequest);
        }
    }

    /**
     * 分发模板信息流广告
     */
    public static void dispatchExpress(UnionAdSlot unionSlot, AdRequest adRequest,
                                       AdTypeInfo sdkUnion) {
        String sourceType = sdkUnion.getSource();
        String targetId = sdkUnion.getUnitId();
        unionSlot.setCpm(sdkUnion.getCpm());
        unionSlot.setWf_sort(sdkUnion.getWf_sort() + "");
        unionSlot.setValid_time(sdkUnion.getValid_time());
        unionSlot.setIs_fs("1");
        unionSlot.setStartFetchTime(System.currentTimeMillis());
        // Width is the screen width in dp minus 20, so a 360 dp screen gives 340.
        unionSlot.setExpressViewWidth((float) UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext()) - 20);
        if ("gdt".equalsIgnoreCase(sourceType)) {
            unionSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            unionSlot.setUnitId(targetId);
            GdtAdapter.loadExpressNative(unionSlot, adRequest);
        } else if ("tt".equalsIgnoreCase(sourceType) || "smb".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadTemplateFeed(unionSlot, adRequest);
        } else if ("ssp".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            DownloadSourceManager.loadTemplateFeed(unionSlot, adRequest);
        } else if ("ks".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            KsAdLoader.loadTemplateFeedAd(unionSlot, adRequest);
        } else {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadTemplateFeed(unionSlot, adRequest);
        }
    }

    /**
     * 分发全屏视频广告
     */
    public static void dispatchFullscreen(UnionAdSlot unionSlot, AdRequest adRequest,
                                          AdTypeInfo sdkUnion) {
        // Same field copying as dispatchFeed, but each branch calls a full-screen video loader.
        String sourceType = sdkUnion.getSource();
        String targetId = sdkUnion.getUnitId();
        unionSlot.setCpm(sdkUnion.getCpm());
        unionSlot.setWf_sort(sdkUnion.getWf_sort() + "");
        unionSlot.setValid_time(sdkUnion.getValid_time());
        unionSlot.setIs_fs("1");
        unionSlot.setStartFetchTime(System.currentTimeMillis());
        if ("gdt".equalsIgnoreCase(sourceType)) {
            unionSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            unionSlot.setUnitId(targetId);
            GdtAdapter.loadFullScreenVideo(unionSlot, adRequest);
        } else if ("tt".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadFullScreenVideo(unionSlot, adRequest);
        } else if ("ssp".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            DownloadSourceManager.loadFullScreenVideo(unionSlot, adRequest);
        } else if ("ks".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            KsAdLoader.loadFullScreenVideoAd(unionSlot, adRequest);
        } else if ("smb".equalsIgnoreCase(sourceType)) {
            unionSlot.setUnitId(targetId);
            SmbAdHandler.loadFullScreenVideo(unionSlot, adRequest);
        } else {
            unionSlot.setUnitId(targetId);
            TtAdHandler.loadFullScreenVideo(unionSlot, adRequest);
        }
    }

    /**
     * list feeds the preload and list2 feeds the offset update; they share the first id and the
     * full-screen and feed ids, and differ in the rest.
     */
    public static void preloadVideoAds(final AdPayload adRequest) {
        try {
            final List<Long> list = new ArrayList<>();
            final List<Long> list2 = new ArrayList<>();
            
            // ## 准备预加载视频广告
            final long bidId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            final long hcId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            final long otherId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            final long fullScreenBidId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            final long modelBidId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
            final long splshSlotId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
            
            // If the request's slot is one of the six configured slots and expireTime is positive,
            // expireTime is added first in place of slotId; with expireTime 0 the slotId is used,
            // so it can appear twice in a list.
            if ((bidId == adRequest.slotId || hcId == adRequest.slotId || otherId == adRequest.slotId
                    || modelBidId == adRequest.slotId || fullScreenBidId == adRequest.slotId || splshSlotId == adRequest.slotId)
                    && adRequest.expireTime > 0) {
                list.add(adRequest.expireTime);
                list2.add(adRequest.expireTime);

            } else {
                list.add(adRequest.slotId);
                list2.add(adRequest.slotId);
            }

            // Ids of 0 or below are skipped. For example, slotId 500 unmatched, full-screen 10,
            // feed 0, bid 20, highest 0, other 30 and splash 40 give list [500, 10, 40] and list2
            // [500, 10, 20, 30].
            if (fullScreenBidId > 0) {
                list.add(fullScreenBidId);
                list2.add(fullScreenBidId);
            }
            if (modelBidId > 0) {
                list.add(modelBidId);
                list2.add(modelBidId);
            }
            
            // The bidding, highest and other slots go only into list2, for the offset update.
            if (bidId > 0) {
                list2.add(bidId);
            }
            if (hcId > 0) {
                list2.add(hcId);
            }
            if (otherId > 0) {
                list2.add(otherId);
            }
            // The splash slot goes only into list, for the preload.
            if (splshSlotId > 0) {
                list.add(splshSlotId);
            }

            // Offsets are updated before the preload starts, and both run only if the config reads
            // above did not throw.
            WaterfallUtil.updateMovingOffsets(list2);
            // 预备更新偏移
            AdCache.getInstance().preLoadWfVideoAd(0, list, true);
            // 预备预加载
        } catch (Exception ex) {
            // An exception anywhere, including in the config reads, skips both the offset update
            // and the preload without notice.
            ex.getMessage();
        }

    }
}
