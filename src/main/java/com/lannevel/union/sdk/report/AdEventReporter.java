/*
 * Turns ad lifecycle moments into analytics events: slot requests, fills, shows, clicks, rewards,
 * closes, errors, installs and bidding comparisons. Most methods send a string map through
 * ReportHandler.onEvent under a fixed event name. Ad-level events start from buildAdParams, which
 * flattens an AdPayload together with device-environment flags and global counters. Slot-level
 * events build their own map from a UnionAdSlot. AdCache holds the shared state: rewardShowing,
 * lowCpmCount and slotCache, which cacheOrReportSlot fills and reportRealSlotUnion drains. For
 * adType 3, the show, impression and close events also update slot statistics, cpm records and the
 * tip overlays in ViewUtils.
 */
package com.lannevel.union.sdk.report;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.utils.EnvCheckUtil;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdErrorFilter;
import com.lannevel.union.sdk.dispatch.AdDropManager;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.WaterfallUtil;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告事件上报工具类
 *
 */
public final class AdEventReporter {

    /**
     * Clears AdCache.rewardShowing, which reportAdReward sets to true. The event goes out first.
     * Only then, for adType 3, do the low-cpm counter, the download-source record and the reward,
     * click and countdown tip overlays run. reportAdComplete, reportAdReward and reportAdClose
     * later remove the click and countdown tips.
     */
    public static void reportAdImpress(AdPayload adInfo) {
        AdCache.rewardShowing = false;
        Map<String, String> map = buildAdParams(adInfo);
        // The highest cached cpm for the feed dialog slot is read before the type check, so it is
        // computed for every impression but attached as fcpm only when adType is 3.
        double fcpm = AdSelector.getMaxCachedCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (adInfo != null && adInfo.adType == 3) {
            map.put("fcpm", String.valueOf(fcpm));
        }
        ReportHandler.onEvent("ad_impress", map);
        if (adInfo != null && adInfo.adType == 3) {
            countLowCpmFill(adInfo);
            DownloadSourceManager.recordAd(adInfo);
            ViewUtils.addRewardViewTips();
            ViewUtils.addClickViewTips(adInfo);
            ViewUtils.addFullCountdownViewTips(adInfo);
        }
    }

    /**
     * Slot statistics are updated before the event is sent. The 1 sits in the fourth count
     * position of updateAdSlot. reportAdShow puts the cpm third and 1 fifth, and
     * reportThirdPartyDrop puts the error code sixth, so the argument order must be kept exactly.
     */
    public static void reportAdClick(AdPayload adInfo) {
        Map<String, String> map = buildAdParams(adInfo);
        if (adInfo != null) {
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(adInfo.unitId, 0, 0, 1, 0, 0, "", adInfo.source);
            // Registers the ad's package name and payload with InstalledReceiver at click time.
            InstalledReceiver.trackPackage(adInfo.packageName, adInfo);
        }
        ReportHandler.onEvent("ad_click", map);
    }

    public static void reportAdShow(AdPayload adInfo) {
        Map<String, String> map = buildAdParams(adInfo);
        // TextUtils.isEmpty treats null as empty, so bx_info and ad_online_status are added only
        // when they hold text and are otherwise left out of the map.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.bxInfo)) {
            map.put("bx_info", adInfo.bxInfo);
        }
        if (adInfo != null && !TextUtils.isEmpty(adInfo.serverData)) {
            map.put("ad_online_status", adInfo.serverData);
        }
        double fcpm = AdSelector.getMaxCachedCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (adInfo != null && adInfo.adType == 3) {
            try {
                long nowTime = System.currentTimeMillis();
                long last = AdTool.getLastLoadAdSlotConfigTime();
                long slotConfigTime = AdTool.getAdTool().getAdxManager().requestSlotConfigTime();
                // The slot config is reloaded when it has never been loaded (last is 0) or when
                // its age reaches the interval. For example, with last 1,000,000, now 1,700,000
                // and an interval of 600,000, the age of 700,000 triggers a reload.
                if (last == 0 || nowTime - last >= slotConfigTime) {
                    AdTool.getAdTool().loadAdSlotConfig();
                }
                // A null or non-numeric cpm makes parseDouble throw, and the empty catch swallows
                // it. In that case only the updateAdSlot call is skipped. The config check above
                // has already run, and fcpm and recordShowCpm below still run.
                final double cpmDouble = Double.parseDouble(adInfo.cpm);
                AdUnionTool.getAdTool().adSlotManager.updateAdSlot(adInfo.unitId, 0, cpmDouble, 0, 1, 0, "", adInfo.source);
            } catch (Exception e) {
            }
            map.put("fcpm", String.valueOf(fcpm));
            // recordShowCpm gets the raw cpm string, so it also receives values that failed to
            // parse above.
            AdSelector.recordShowCpm(adInfo.cpm);
        }
        ReportHandler.onEvent("ad_show", map);
    }

    /**
     * Sends ad_complete first. For adType 3 it then removes the click and countdown tips that
     * reportAdImpress added.
     */
    public static void reportAdComplete(AdPayload adInfo) {
        ReportHandler.onEvent("ad_complete", buildAdParams(adInfo));
        if (adInfo != null && adInfo.adType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * Sets AdCache.rewardShowing to true. The next reportAdImpress clears it again.
     */
    public static void reportAdReward(AdPayload adInfo) {
        AdCache.rewardShowing = true;
        ReportHandler.onEvent("ad_reward", buildAdParams(adInfo));
        if (adInfo != null && adInfo.adType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * For adType 3, WaterfallUtil.updateMaxScore runs after the close event and before the tips
     * are removed.
     */
    public static void reportAdClose(AdPayload adInfo) {
        ReportHandler.onEvent("ad_close", buildAdParams(adInfo));
        if (adInfo != null && adInfo.adType == 3) {
            WaterfallUtil.updateMaxScore();
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    public static void reportDownloadStart(AdPayload adInfo) {
        ReportHandler.onEvent("ad_download_start", buildAdParams(adInfo));
    }

    public static void reportInstallStart(AdPayload adInfo) {
        ReportHandler.onEvent("ad_install_start", buildAdParams(adInfo));
    }

    /**
     * Reports one slot at once, either when the caller asks directly or when cacheOrReportSlot
     * declines to buffer it. Unlike reportAdSlot, it includes unitId and rty_cn and does not
     * filter on slot type.
     */
    public static void reportRealSlot(UnionAdSlot slot, String s) {
        if (slot != null) {
            Map<String, String> map = new HashMap<>();
            map.put("is_fs", slot.getIs_fs());
            map.put("slot_id", String.valueOf(slot.getSlotId()));
            map.put("unitId", slot.getUnitId());
            map.put("ad_count", String.valueOf(slot.getAdCount()));
            map.put("source", s);
            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            // For sources "adx" or "ctest" (case-insensitive), rpm is sent unless it is exactly
            // "0", in which case cpm is used. Every other source sends cpm. For example, source
            // "ADX" with rpm "12.5" and cpm "10" sends "12.5". With rpm "0" it sends "10".
            map.put("cpm", "adx".equalsIgnoreCase(s) || "ctest".equalsIgnoreCase(s) ? ("0".equals(slot.getRpm()) ? slot.getCpm() : slot.getRpm()) : slot.getCpm());
            map.put("wf_switch", slot.getWf_switch());
            map.put("wf_sort", slot.getWf_sort());
            map.put("rty_cn", slot.getRty_cn() + "");
            ReportHandler.onEvent("ad_real_slot", map);
        }
    }

    /**
     * Sends ad_slot only when getRty_cn() is zero or negative and the slot is not a bidding, high
     * or other slot. Otherwise nothing is sent. The map has req_count but no unitId or rty_cn.
     */
    public static void reportAdSlot(UnionAdSlot slot, String s) {
        if (slot != null
                && slot.getRty_cn() <= 0
                && !slot.isBiddingSlot() && !slot.isHigh() &&
                !slot.isOtherAD()) {
            Map<String, String> map = new HashMap<>();
            map.put("is_fs", slot.getIs_fs());
            map.put("slot_id", String.valueOf(slot.getSlotId()));
            map.put("ad_count", String.valueOf(slot.getAdCount()));
            map.put("source", s);
            map.put("wf_switch", slot.getWf_switch());
            map.put("wf_sort", slot.getWf_sort());
            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            // Same rpm-or-cpm choice as in reportRealSlot.
            map.put("cpm", "adx".equalsIgnoreCase(s) || "ctest".equalsIgnoreCase(s) ? ("0".equals(slot.getRpm()) ? slot.getCpm() : slot.getRpm()) : slot.getCpm());
            map.put("req_count", slot.getReq_count() + "");


            ReportHandler.onEvent("ad_slot", map);
        }
    }

    /**
     * The slot record is always updated with the error code and message before filtering.
     * AdErrorFilter then decides between two paths. A reportable error sends ad_drop_thrid and
     * increments the drop count for the unit id. Any other error resets that count. Every
     * exception in the body is swallowed, so a failure sends nothing.
     */
    public static void reportThirdPartyDrop(UnionAdSlot slot, String s, int errorCode, String errorMessage) {
        try {
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(slot.getUnitId(), 0, 0, 0, 0, errorCode, errorMessage, s);
            if (AdErrorFilter.shouldReportError(s, errorCode, errorMessage)) {
                // buildAdParams(null) returns an empty map, so only the keys put below are sent.
                Map<String, String> map = buildAdParams(null);
                if (slot != null) {
                    map.put("slot_id", String.valueOf(slot.getSlotId()));
                    map.put("unitId", slot.getUnitId());
                }
                map.put("source", s);
                map.put("error_code", String.valueOf(errorCode));
                map.put("error_message", errorMessage);
                map.put("cpm", slot.getCpm());
                ReportHandler.onEvent("ad_drop_thrid", map);
                AdDropManager.incrementDropCount(slot.getUnitId());
            } else {
                AdDropManager.resetDropCount(slot.getUnitId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * A slot is buffered only when canCacheSlot is true and wf_switch is neither "2" nor "3".
     * Every other case reports it at once through reportRealSlot. For example, wf_switch "2" with
     * canCacheSlot true is still sent immediately.
     */
    public static void cacheOrReportSlot(UnionAdSlot slot, String s, boolean canCacheSlot) {
        if (slot != null) {
            try {
                if (canCacheSlot && !"2".equals(slot.getWf_switch()) && !"3".equals(slot.getWf_switch())) {
                    // The result of slot.clone() is what gets stored. A new list is created when
                    // the slot id is missing or maps to null. Repeated calls with the same slot id
                    // append to one list, and duplicate unit ids are kept.
                    if (AdCache.slotCache.containsKey(slot.getSlotId()) && AdCache.slotCache.get(slot.getSlotId()) != null) {
                        AdCache.slotCache.get(slot.getSlotId()).add(slot.clone());
                    } else {
                        List<UnionAdSlot> slotList = new ArrayList();
                        slotList.add(slot.clone());
                        AdCache.slotCache.put(slot.getSlotId(), slotList);
                    }
                } else {
                    reportRealSlot(slot, s);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Sends the slots buffered by cacheOrReportSlot as one event per slot id. With a slot given,
     * only that slot's list is sent, and the map fields come from the passed slot, not from the
     * buffered clones. Any exception is sent as ad_real_slot_union_error with its message.
     * persistDropState runs at the end in every case, including after an error.
     */
    public static void reportRealSlotUnion(UnionAdSlot slot) {
        try {
            if (slot != null) {
                if (AdCache.slotCache.containsKey(slot.getSlotId()) && AdCache.slotCache.get(slot.getSlotId()) != null && AdCache.slotCache.get(slot.getSlotId()).size() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("is_fs", slot.getIs_fs());
                    map.put("slot_id", String.valueOf(slot.getSlotId()));
                    map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                    map.put("wf_switch", slot.getWf_switch());
                    map.put("wf_sort", slot.getWf_sort());
                    map.put("rty_cn", slot.getRty_cn() + "");
                    // Unit ids are joined with a trailing comma, so two entries "u1" and "u2"
                    // become "u1,u2,". Null entries are skipped. If every entry is null the string
                    // stays empty, nothing is sent and the list is not cleared.
                    StringBuilder sb = new StringBuilder();
                    if (AdCache.slotCache.containsKey(slot.getSlotId()) && AdCache.slotCache.get(slot.getSlotId()) != null) {
                        for (int i = 0; i < AdCache.slotCache.get(slot.getSlotId()).size(); i++) {
                            if (AdCache.slotCache.get(slot.getSlotId()).get(i) != null) {
                                sb.append(AdCache.slotCache.get(slot.getSlotId()).get(i).getUnitId()).append(",");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(sb.toString())) {
                        map.put("unitId_list", sb.toString());
                        ReportHandler.onEvent("ad_real_slot_union", map);
                        // Clearing after sending stops the same buffered slots from going out
                        // again on the next call.
                        if (AdCache.slotCache.get(slot.getSlotId()) != null) {
                            AdCache.slotCache.get(slot.getSlotId()).clear();
                        }

                    }
                }
            } else {
                // With no slot given, every buffered slot id is flushed in an event of its own,
                // and its list is cleared once sent.
                Set set = AdCache.slotCache.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    // The cast is needed because the entry set is read through a raw Set.
                    Map.Entry<Long, List<UnionAdSlot>> entry = (Map.Entry<Long, List<UnionAdSlot>>) iterator.next();
                    List<UnionAdSlot> list = entry.getValue();
                    if (list != null && !list.isEmpty() && list.size() > 0) {
                        long slotId = entry.getKey();
                        Map<String, String> map = new HashMap<>();
                        StringBuilder sb = new StringBuilder();
                        String isFS = "0";
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null) {
                                sb.append(list.get(i).getUnitId()).append(",");
                                // is_fs takes the value of the last non-null entry in the list.
                                // The "0" default never reaches the event, because with no
                                // non-null entry the unit-id string stays empty and nothing is
                                // sent.
                                isFS = list.get(i).getIs_fs();
                            }
                        }
                        if (!TextUtils.isEmpty(sb.toString())) {
                            map.put("unitId_list", sb.toString());
                            map.put("slot_id", String.valueOf(slotId));
                            map.put("is_fs", isFS);
                            ReportHandler.onEvent("ad_real_slot_union", map);
                            if (AdCache.slotCache != null) {
                                // The list is emptied in place rather than removed from the map.
                                // This keeps the entry-set iterator valid, and the emptiness check
                                // skips the entry on later calls.
                                list.clear();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("error_message", e.getMessage());
            ReportHandler.onEvent("ad_real_slot_union_error", map);
        }
        AdDropManager.persistDropState();
    }

    /**
     * Shares the ad_error event name with reportAdError but takes its fields from a slot. slot_id,
     * unitId and cpm are added only when the slot is non-null.
     */
    public static void reportSlotError(UnionAdSlot slot, String s, int errorCode, String errorMessage) {
        Map<String, String> map = buildAdParams(null);
        if (slot != null) {
            map.put("slot_id", String.valueOf(slot.getSlotId()));
            map.put("unitId", slot.getUnitId());
        }
        map.put("source", s);
        map.put("error_code", String.valueOf(errorCode));
        map.put("error_message", errorMessage);
        if (slot != null) {
            map.put("cpm", slot.getCpm());
        }
        ReportHandler.onEvent("ad_error", map);
    }

    /**
     * Same event as reportSlotError, built from a bare slot id. It carries no unitId or cpm.
     */
    public static void reportAdError(long slot_id, String s, int errorCode, String errorMessage) {
        Map<String, String> map = buildAdParams(null);
        map.put("slot_id", String.valueOf(slot_id));
        map.put("source", s);
        map.put("error_code", String.valueOf(errorCode));
        map.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_error", map);
    }

    public static void reportWfError(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_wf_error", map);
    }

    /**
     * The integer code is sent as given under init_success. No mapping to a boolean is applied.
     */
    public static void reportInit(String s, int code, String msg) {
        Map<String, String> map = buildAdParams(null);
        map.put("source", s);
        map.put("init_success", String.valueOf(code));
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_init", map);
    }

    /**
     * The watch time is sent unchanged as exposure_time. Its unit is whatever the caller passes.
     */
    public static void reportExposure(AdPayload bean, long finalWatchTime) {
        Map<String, String> map = buildAdParams(bean);
        map.put("exposure_time", String.valueOf(finalWatchTime));
        ReportHandler.onEvent("ad_exposure", map);
    }

    public static void reportTimeOver(AdPayload bean) {
        ReportHandler.onEvent("ad_timeover", buildAdParams(bean));
    }

    public static void reportSkip(AdPayload bean) {
        ReportHandler.onEvent("ad_skip", buildAdParams(bean));

    }

    /**
     * install_sr "0" and "1" tell apart the two paths that both send ad_installed. Only the "1"
     * path adds install_type.
     */
    public static void reportInstalled(AdPayload bean) {
        Map<String, String> map = buildAdParams(bean);
        map.put("install_sr", "0");
        ReportHandler.onEvent("ad_installed", map);
    }

    public static void reportInstalledWithType(AdPayload tag, int installType) {
        Map<String, String> map = buildAdParams(tag);
        map.put("install_sr", "1");
        map.put("install_type", String.valueOf(installType));
        ReportHandler.onEvent("ad_installed", map);
    }

    public static void reportInstalledCallback(String packageName) {
        Map<String, String> map = buildAdParams(null);
        map.put("download_pkg_name", packageName);
        ReportHandler.onEvent("installed_callback", map);
    }

    /**
     * The json argument is sent as event_token without parsing. i and type become event_id and
     * event_type.
     */
    public static void reportDownloadInstall(String s, String packageName, int i, int type, String json) {
        Map<String, String> map = buildAdParams(null);
        map.put("source", s);
        map.put("download_pkg_name", packageName);
        map.put("event_id", String.valueOf(i));
        map.put("event_type", String.valueOf(type));
        map.put("event_token", json);
        ReportHandler.onEvent("download_install", map);
    }

    /**
     * Map.toString renders the patch in the form {key=value, ...}. Because buildAdParams(null) is
     * empty, app_info appears only when a patch is given.
     */
    public static void reportDownloadUninstall(Map<String, String> patch, String source, String packageName) {
        Map<String, String> uninstallMap = buildAdParams(null);
        if (patch != null) {
            uninstallMap.put("app_info", patch.toString());
        }
        uninstallMap.put("source", source);
        uninstallMap.put("download_pkg_name", packageName);
        ReportHandler.onEvent("download_uninstall", uninstallMap);
    }

    public static void reportFeedDialogSize(int width, int height, boolean isFeedDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_width", String.valueOf(width));
        map.put("feed_height", String.valueOf(height));
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent("dialog_feed_size", map);
    }

    public static void reportTouch(UnionAdSlot unionSlot, boolean adRequestPending) {
        Map<String, String> map = buildAdParams(null);
        if (unionSlot != null) {
            map.put("slot_id", String.valueOf(unionSlot.getSlotId()));
        }
        map.put("isAdRequestPending", String.valueOf(adRequestPending));
        ReportHandler.onEvent("ad_touch", map);
    }

    /**
     * The unit id is passed through AdDropManager.resolveReplaceId before its drop count is reset.
     * The reset therefore applies to the resolved id. reportThirdPartyDrop increments the count
     * under the slot's own unit id.
     */
    public static void reportFill(AdPayload adInfo) {
        ReportHandler.onEvent("ad_fill", buildAdParams(adInfo));
        if (adInfo != null) {
            String unitId = adInfo.unitId;
            unitId = AdDropManager.resolveReplaceId(unitId);
            AdDropManager.resetDropCount(unitId);
        }
    }


    /**
     * Same parameters as ad_fill, but without the drop-count reset.
     */
    public static void reportFillSame(AdPayload adInfo) {
        ReportHandler.onEvent("ad_fill_same", buildAdParams(adInfo));

    }

    public static void reportWatchAgain(String ad_watch_again_type) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", ad_watch_again_type);
        ReportHandler.onEvent("ad_watch_again", map);

    }

    public static void reportRewardGetDirect(String ad_watch_again_type) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", ad_watch_again_type);
        ReportHandler.onEvent("reward_get_direct", map);

    }


    /**
     * The boolean argument is sent under the key is_feed_dialog.
     */
    public static void reportNoFeedDialogAgain(boolean disAgainNoFeedDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("is_feed_dialog", String.valueOf(disAgainNoFeedDialog));
        ReportHandler.onEvent("disAgainNoFeedDialog", map);

    }

    /**
     * feed_dialog_type is always "1" for this event. The other values are sent as given.
     */
    public static void reportShowAgainFeedDialog(String rcpm, String ruuid, String fuuid, boolean showAgainFeedDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", "1");
        map.put("rcpm", rcpm);
        map.put("ruuid", ruuid);
        map.put("fuuid", fuuid);
        map.put("is_feed_dialog", String.valueOf(showAgainFeedDialog));
        ReportHandler.onEvent("show_again_feed_dialog", map);

    }

    public static void reportShowAgainError(String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", reason);
        ReportHandler.onEvent("show_again_dialog_error", map);
    }

    /**
     * The reason string is sent under the key "source". slot_id is added only when a payload is
     * given. buildAdParams is not used, so no other ad fields are included.
     */
    public static void reportNoShow(AdPayload bean, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("source", reason);
        if (bean != null) {
            map.put("slot_id", String.valueOf(bean.slotId));
        }
        ReportHandler.onEvent("ad_no_show", map);
    }

    /**
     * Finds the payload behind a reward, splash or full-screen video ad, or takes an AdPayload
     * directly. For wrapped ads, getCacheTime() is copied into payload.score, which buildAdParams
     * sends as cache_time. A null or unrecognised object leaves bean null, so an event with an
     * empty map is still sent. Any exception is swallowed, and then no event is sent.
     */
    public static void reportShowTimeout(Object object) {
        AdPayload bean = null;
        try {
            if (object != null && object instanceof UnionRewardVideoAd) {
                bean = ((UnionRewardVideoAd) object).getAdInfo();
                bean.score = ((UnionRewardVideoAd) object).getCacheTime();
                if (bean != null) {
                    long slot_id = bean.slotId;
                    String source = bean.source;
                    String cpm = bean.cpm;
                    String unitId = bean.unitId;
                    String cacheTimeStr = bean.score;
                }
            }
            if (object != null && object instanceof UnionSplashAd) {
                bean = ((UnionSplashAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionSplashAd) object).getCacheTime();
            }
            if (object != null && object instanceof UnionFullScreenVideoAd) {
                bean = ((UnionFullScreenVideoAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionFullScreenVideoAd) object).getCacheTime();
            }
            if (object != null && object instanceof AdPayload) {
                bean = (AdPayload) object;
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
            }
            // The event is sent inside the try, so it is skipped whenever one of the branches
            // above throws.
            ReportHandler.onEvent("ad_show_timeout", buildAdParams(bean));
        } catch (Exception e) {
        }
    }

    public static void reportRenderFailed(String errorMessage) {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_render_failed", map);
    }

    /**
     * Same unwrapping as reportShowTimeout, as an else-if chain over seven types, adding
     * interaction, banner and feed ads. Except for a bare AdPayload, each branch copies the
     * wrapper's cache time into score, which becomes cache_time. A null or unknown object sends
     * ad_cache_timeout with an empty map. An exception sends nothing.
     */
    public static void reportCacheTimeout(Object object) {
        AdPayload bean = null;
        try {
            if (object != null && object instanceof UnionRewardVideoAd) {
                bean = ((UnionRewardVideoAd) object).getAdInfo();
                if (bean != null) {
                    String format = "缓存广告过期，slot_id:%d";
                    Object[] objects = new Object[1];
                    objects[0] = bean.slotId;
                }
                bean.score = ((UnionRewardVideoAd) object).getCacheTime();
            } else if (object != null && object instanceof UnionSplashAd) {
                bean = ((UnionSplashAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionSplashAd) object).getCacheTime();
            } else if (object != null && object instanceof UnionFullScreenVideoAd) {
                bean = ((UnionFullScreenVideoAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionFullScreenVideoAd) object).getCacheTime();
            } else if (object != null && object instanceof AdPayload) {
                bean = (AdPayload) object;
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
            } else if (object != null && object instanceof UnionInteractionAd) {
                bean = ((UnionInteractionAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionInteractionAd) object).getCacheTime();
            } else if (object != null && object instanceof UnionBannerAd) {
                bean = ((UnionBannerAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionBannerAd) object).getCacheTime();
            } else if (object != null && object instanceof UnionFeedAd) {
                bean = ((UnionFeedAd) object).getAdInfo();
                if (bean != null) {
                    long slot_id = bean.slotId;
                }
                bean.score = ((UnionFeedAd) object).getCacheTime();
            }
            ReportHandler.onEvent("ad_cache_timeout", buildAdParams(bean));
        } catch (Exception e) {
        }
    }

    /**
     * The page argument is sent under pb_pg.
     */
    public static void reportPbStart(String page) {
        Map<String, String> map = new HashMap<>();
        map.put("pb_pg", page);
        ReportHandler.onEvent("pb_start", map);
    }

    /**
     * The event name comes from the caller. The base fields come from adPayload, and the slot_id
     * key is then overwritten with the slotId argument. The try block covers only the compare
     * fields, so the event is always sent, carrying whatever compare keys were set before any
     * exception.
     */
    public static void reportThirdBidding(String source, long slotId, AdPayload adPayload, Object adObject, String thirdBiddingEvent) {
        Map<String, String> map = buildAdParams(adPayload);
        map.put("slot_id", String.valueOf(slotId));
        map.put("third_bidding_source", source);
        try {
            // With no competing ad object, compare_cpm is the average cpm that the adx manager
            // reports for this slot id.
            if (adObject == null) {
                map.put("compare_cpm", String.valueOf(AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)));
            } else if (adObject instanceof UnionRewardVideoAd) {
                int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) adObject).getAdInfo().slotId);
                // For reward and interaction ads, a cpm of "1" (or an empty one) is replaced by the
                // slot's lowest cpm when that value is positive. Otherwise the ad's own cpm is sent.
                map.put("compare_cpm", "1".endsWith(((UnionRewardVideoAd) adObject).getAdInfo().cpm) && lowestCpm > 0 ?
                        String.valueOf(lowestCpm) : ((UnionRewardVideoAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionRewardVideoAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionRewardVideoAd) adObject).getAdInfo().source);

                // Only reward video ads add the two create fields, taken from costPrice and
                // discount.
                map.put("compare_cpm_create", ((UnionRewardVideoAd) adObject).getAdInfo().costPrice);
                map.put("compare_source_create", ((UnionRewardVideoAd) adObject).getAdInfo().discount);

            } else if (adObject instanceof UnionInteractionAd) {
                int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) adObject).getAdInfo().slotId);
                map.put("compare_cpm", "1".endsWith(((UnionInteractionAd) adObject).getAdInfo().cpm) && lowestCpm > 0 ?
                        String.valueOf(lowestCpm) : ((UnionInteractionAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionInteractionAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionInteractionAd) adObject).getAdInfo().source);
            } else if (adObject instanceof UnionSplashAd) {
                // Splash, banner, feed and full-screen ads send their own cpm with no lowest-cpm
                // substitution.
                map.put("compare_cpm", ((UnionSplashAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionSplashAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionSplashAd) adObject).getAdInfo().source);
            } else if (adObject instanceof UnionBannerAd) {
                map.put("compare_cpm", ((UnionBannerAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionBannerAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionBannerAd) adObject).getAdInfo().source);
            } else if (adObject instanceof UnionFeedAd) {
                map.put("compare_cpm", ((UnionFeedAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionFeedAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionFeedAd) adObject).getAdInfo().source);
            } else if (adObject instanceof UnionFullScreenVideoAd) {
                map.put("compare_cpm", ((UnionFullScreenVideoAd) adObject).getAdInfo().cpm);
                map.put("compare_unitId", ((UnionFullScreenVideoAd) adObject).getAdInfo().unitId);
                map.put("compare_source", ((UnionFullScreenVideoAd) adObject).getAdInfo().source);
            }
        } catch (Exception e) {
        }

        ReportHandler.onEvent(thirdBiddingEvent, map);
    }

    /**
     * Built without buildAdParams, so only these four keys are sent.
     */
    public static void reportThirdBiddingError(String source, long slotId, String errName, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        map.put("slot_id", String.valueOf(slotId));
        map.put("errName", errName);
        map.put("third_bidding_source", source);
        ReportHandler.onEvent("third_bidding_error", map);
    }

    // 连续低价展示计数：cpm 不高于 lcpc 时累加，否则清零；lcpc 为 0 时不统计
    private static void countLowCpmFill(AdPayload adInfo) {
        // For example, with lcpc 5.0 and impressions at cpm 4, 5 and 6, the counter goes 1, 2 and
        // then 0. A cpm that fails to parse throws before the counter changes, and the empty catch
        // leaves it unchanged. The only caller checks that adInfo is non-null.
        try {
            long slotId = adInfo.slotId;
            String cpmInfo = adInfo.cpm;
            int lowCpmCount = AdCache.lowCpmCount;
            double lowCpm = AdTool.getAdTool().getAdxManager().getLcpc();
            if (lowCpm == 0) {
                return;
            }
            final double cpmDouble = Double.parseDouble(adInfo.cpm);
            if (cpmDouble <= lowCpm) {
                AdCache.lowCpmCount++;
            } else {
                AdCache.lowCpmCount = 0;
            }
            int lowCpmCountSub = AdCache.lowCpmCount;
        } catch (Exception e) {
        }
    }

    /**
     * A null payload gives an empty mutable map, so callers can add keys to the result without a
     * check. The wire keys do not all match the field they read (is_fs from bidFloor, wf_switch
     * from rank, origin_slotId from expireTime). Both sides must stay exactly as coded for the
     * event schema to hold. HashMap accepts null values. The "" + x form turns null into the
     * string "null".
     */
    public static Map<String, String> buildAdParams(AdPayload adInfo) {
        Map<String, String> map = new HashMap<>();
        if (adInfo != null) {
            map.put("is_fs", adInfo.bidFloor);
            map.put("slot_id", String.valueOf(adInfo.slotId));
            map.put("source", adInfo.source);
            map.put("uuid", adInfo.uuid);
            map.put("trans_uuid", adInfo.placementId);
            map.put("is_force", "" + adInfo.showing);
            map.put("ad_watch_again_type", "" + adInfo.priority);
            map.put("unitId", adInfo.unitId);
            map.put("scene", String.valueOf(adInfo.adType));
            map.put("origin", adInfo.origin);
            map.put("app_info", adInfo.appInfo);
            map.put("web_info", adInfo.webInfo);
            map.put("download_pkg_name", adInfo.packageName);
            map.put("download_app_name", adInfo.appName);
            map.put("link", adInfo.link);
            map.put("is_wechat_app_scheme", String.valueOf(adInfo.isWechatApp));
            map.put("title", adInfo.title);
            map.put("is_app", String.valueOf(adInfo.isApp));
            map.put("video_duration", String.valueOf(adInfo.videoDuration));
            map.put("img", adInfo.img);
            map.put("video", adInfo.video);
            map.put("type", String.valueOf(adInfo.interactionType));
            map.put("ecpm", String.valueOf(adInfo.ecpm));
            map.put("ecpm_level", adInfo.ecpmLevel);
            map.put("wf_sort", adInfo.wfSort);
            map.put("wf_switch", adInfo.rank);
            map.put("cpm", adInfo.cpm);
            map.put("act", "" + adInfo.actUrl);
            map.put("req_count", "" + adInfo.pageIndex);
            map.put("cache_time", adInfo.score);
            map.put("app_category_name", adInfo.appCategory);
            map.put("demoUrl", adInfo.demoUrl);
            map.put("ad_company", adInfo.corporationName);
            // The wifi proxy check is run on every call with the context from AdTool. The static
            // isWifiProxy flag below is read separately.
            map.put("wifi_proxy", "" + EnvCheckUtil.checkWifiProxy(AdTool.getAdTool().getContext()));
            // resp_time is left out when createTime is zero or negative.
            if (adInfo.createTime > 0) {
                map.put("resp_time", "" + adInfo.createTime);
            }
            map.put("parse_type", "" + adInfo.flags);
            // ymb_source is added only for that source, compared case-insensitively.
            if ("ymb".equalsIgnoreCase(adInfo.source)) {
                map.put("ymb_source", adInfo.extraData);
            }
            map.put("rty_cn", "" + adInfo.index);
            map.put("request_id", adInfo.requestId);
            map.put("tag_id", adInfo.tagId);
            map.put("is_high_ad", "" + adInfo.closable);
            map.put("origin_slotId", "" + adInfo.expireTime);
            map.put("ad_cache_num", "" + adInfo.maxCount);

            // These environment flags are read from EnvCheckUtil's static fields as they stand at
            // call time. Nothing here runs the checks that set them.
            map.put("isUserUsbDebug", "" + EnvCheckUtil.isUserUsbDebug);
            map.put("serviceCounts", "" + EnvCheckUtil.serviceCounts);
            map.put("isHook", "" + EnvCheckUtil.isHook);
            map.put("isEmulator", "" + EnvCheckUtil.isEmulator);
            map.put("isRunningInVirtualApk", "" + EnvCheckUtil.isRunningInVirtualApk);
            map.put("isWifiProxy", "" + EnvCheckUtil.isWifiProxy);
            map.put("isVPN", "" + EnvCheckUtil.isVPN);
            map.put("isXposedExistAndDisableIt", "" + EnvCheckUtil.isXposedExistAndDisableIt);
            map.put("isRoot", "" + EnvCheckUtil.isRoot);

            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            map.put("gdt_ad_type", "" + adInfo.gdtAdType);
            map.put("pro_type", "" + adInfo.proType);
            // The keys from here to the end snapshot global state at send time: high-value-user
            // flag, keyboard counters, reward step and daily show permission. reward_step is "2"
            // when AdCache.twoStepReward is true and "1" otherwise.
            map.put("is_hu", "" + AdCache.isHighValueUser);
            map.put("show_keyboard_num", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum());
            map.put("show_keyboard_num_2", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
            map.put("show_keyboard_height", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
            map.put("mixed", String.valueOf(adInfo.reported));
            map.put("loss_cpm", "" + adInfo.rate);
            map.put("reward_step", AdCache.twoStepReward ? "2" : "1");
            map.put("can_show_dialog", "" + DailyCounter.getInstance().getCanShowAd());
        }

        return map;
    }
}
