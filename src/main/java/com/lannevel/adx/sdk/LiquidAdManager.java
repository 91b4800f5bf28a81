/*
 * Keeps the slot config the server sent and answers lookups from it. Global values come from the
 * parsed setting, and per-slot values come from a map of waterfall entries keyed by slot id.
 * setAdSetting replaces both when new JSON arrives; until then, and for slot ids the map lacks,
 * lookups fall to the initial empty setting and a shared blank slot. The load methods send the
 * slot with the app's package and device id to the server, decrypt the bids it returns and hand
 * ads or an error to the listener through the main thread.
 */
package com.lannevel.adx.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.DropReplaceID;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Ermr;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.MovingList;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.Bso;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.FdWf;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.entity.RfxEntity;
import com.lannevel.adx.sdk.impl.BidAd;
import com.lannevel.adx.sdk.impl.DrawVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Answers the mediation SDK's questions about the ad slots from the slot config the server sent.
 * Before a config arrives, and for slots it does not name, the answers are the unset values: -1 ids,
 * 0 sizes, prices and types, empty lists and units, null rules. Lists are copies the caller may change.
 * It also loads the exchange's own ads: the server's bids for a slot, answered on the main thread.
 */
public class LiquidAdManager {

    /**
     * Shared blank slot returned for every unknown slot id, so per-slot getters read its defaults
     * instead of failing; it is shared by all callers, so it must only be read.
     */
    private static final Wf NO_SLOT = new Wf();
    /**
     * Global part of the config; setAdSetting replaces it whole and never changes it in place, so
     * a reader sees either the old or the new setting.
     */
    private volatile As setting = new As();
    /**
     * Waterfall entries by slot id, built from setting.wf; it starts empty, so every slot lookup
     * gives NO_SLOT until a config arrives.
     */
    private volatile Map<Long, Wf> slots = Collections.emptyMap();

    /** Takes the slot config, the JSON text the server sent. */
    void setAdSetting(String json) {
        // A parse failure throws before either field changes, so the previous config stays in
        // force; AdTool's success callback catches the exception.
        As as = new Gson().fromJson(json, As.class);
        // The map is filled completely before it is published, so readers never see a half-built
        // map; with duplicate ids the later entry wins, e.g. two entries with id 7 leave the
        // second in the map.
        Map<Long, Wf> map = new HashMap<>();
        for (Wf wf : as.wf) {
            map.put(wf.id, wf);
        }
        // Two separate volatile writes, slots first; a reader between them sees the new slots with
        // the previous setting.
        slots = map;
        setting = as;
    }

    private Wf slot(long slotId) {
        // The long is boxed to a Long key, matching the keys setAdSetting puts.
        Wf wf = slots.get(slotId);
        return wf == null ? NO_SLOT : wf;
    }

    private Wf slot(String adxSlotId) {
        // Reads the slot id given as text, e.g. "123" reads slot 123; text that is not a plain
        // decimal long, such as "abc", " 123" or null, gives NO_SLOT.
        try {
            return slot(Long.parseLong(adxSlotId));
        } catch (NumberFormatException e) {
            return NO_SLOT;
        }
    }

    /**
     * Each getter reads the setting current at the call, so two getters can answer from different
     * configs if one arrives between the calls.
     */
    public long getBiddingSlotId() {
        return setting.biddingSlotId;
    }

    public long getHighestSlotId() {
        return setting.highestSlotId;
    }

    public long getOtherAdSlotId() {
        return setting.otherAdSlotId;
    }

    public long getFullBiddingSlotId() {
        return setting.fullBiddingSlotId;
    }

    public long getFeedBiddingSlotId() {
        return setting.feedBiddingSlotId;
    }

    public long getDrawBiddingSlotId() {
        return setting.drawBiddingSlotId;
    }

    public long getSplashBiddingSlotId() {
        return setting.splashBiddingSlotId;
    }

    public long getFeedDialogSlotId() {
        return setting.feedDialogSlotId;
    }

    /**
     * List getters return new copies, so changes by the caller never reach the shared config.
     */
    public List<Long> getSlotIdBuff() {
        return new ArrayList<>(setting.slotIdBuff);
    }

    public int getBiddingCacheSize() {
        return setting.biddingCacheSize;
    }

    public int getNewBiddingCacheSize() {
        return setting.newBiddingCacheSize;
    }

    public int getInterBiddingCacheSize() {
        return setting.interBiddingCacheSize;
    }

    public int getFeedBiddingCacheSize() {
        return setting.feedBiddingCacheSize;
    }

    public int getBannerBiddingCacheSize() {
        return setting.bannerBiddingCacheSize;
    }

    public int getShowCount() {
        return setting.showCount;
    }

    public int getMaxScore() {
        return setting.maxScore;
    }

    public int getLcnCount() {
        return setting.lcnCount;
    }

    public double getLrqc() {
        return setting.lrqc;
    }

    public double getLcpc() {
        return setting.lcpc;
    }

    public long getHmpc() {
        return setting.hmpc;
    }

    public boolean isBiddingJD() {
        return setting.biddingJD;
    }

    public boolean isDropSwitch() {
        return setting.dropSwitch;
    }

    public boolean isGetHighCpmInsert() {
        return setting.highCpmInsert;
    }

    public boolean isGetHighCpmReward() {
        return setting.highCpmReward;
    }

    public boolean isForbidPerm() {
        return setting.forbidPerm;
    }

    public String getBp() {
        return setting.bp;
    }

    public String getIs_tf() {
        return setting.is_tf;
    }

    public long requestSlotConfigTime() {
        return setting.requestSlotConfigTime;
    }

    public long getSplashTimeout() {
        return setting.splashTimeout;
    }

    public long getInstalledStatusTime() {
        return setting.installedStatusTime;
    }

    public List<String> getNotSupportSdkList() {
        return new ArrayList<>(setting.notSupportSdkList);
    }

    public List<String> getUninstall_pkg_source() {
        return new ArrayList<>(setting.uninstall_pkg_source);
    }

    public List<MovingList> getMovingList() {
        return new ArrayList<>(setting.movingList);
    }

    /** The replacement rule of the unit unitId. */
    public DropReplaceID getDropReplaceID(String unitId) {
        // The first rule whose si equals unitId wins; a null unitId never matches, which gives
        // null.
        for (DropReplaceID rule : setting.dropReplaceID) {
            if (rule.getSi().equals(unitId)) {
                return rule;
            }
        }
        return null;
    }

    /** The error report rule of the network source. */
    public Ermr getReportErrorMsg(String source) {
        // Same lookup as getDropReplaceID, by id: the first match, else null.
        for (Ermr rule : setting.ermr) {
            if (rule.getId().equals(source)) {
                return rule;
            }
        }
        return null;
    }

    public RfxEntity getRfx2Entity() {
        return setting.rfx;
    }

    /**
     * Per-slot getters read the slot's waterfall entry, or NO_SLOT's values when the id is
     * unknown.
     */
    public int getCacheSize(long slotId) {
        return slot(slotId).cacheSize;
    }

    public int getWfReqCount(long slotId) {
        return slot(slotId).wfReqCount;
    }

    public int getRetryCount(long slotId) {
        return slot(slotId).retryCount;
    }

    public double getAvgCpm(long slotId) {
        return slot(slotId).avgCpm;
    }

    public int getLowestCpm(long slotId) {
        return slot(slotId).lowestCpm;
    }

    public double getFeedRewardMultiple(long slotId) {
        return slot(slotId).feedRewardMultiple;
    }

    public double removeErrorFeedProbability(long slotId) {
        return slot(slotId).removeErrorFeedProbability;
    }

    public boolean isFullScene(long slotId) {
        return slot(slotId).fullScene;
    }

    public boolean wfIsBf(long slotId) {
        return slot(slotId).bf;
    }

    public List<So> getWfSoList(long slotId) {
        return new ArrayList<>(slot(slotId).so);
    }

    public List<Bso> getBsoList(long slotId) {
        return new ArrayList<>(slot(slotId).bso);
    }

    public List<Bso> getBsoListNew(long slotId) {
        return new ArrayList<>(slot(slotId).bsoNew);
    }

    public List<FdWf> getFeedWfJdInfo(long slotId) {
        return new ArrayList<>(slot(slotId).fdWf);
    }

    /** The feed error rule of the network tag on the slot. */
    public FdWf.Fder getFeedError(String tag, long slotId) {
        // The first entry whose id equals tag gives its Fder; no match gives null.
        for (FdWf rule : slot(slotId).fdWf) {
            if (rule.getId().equals(tag)) {
                return rule.getFder();
            }
        }
        return null;
    }

    /** The slot's moving waterfall entries: moving id, then slot id, then entries. */
    public Map<String, Map<Long, List<So>>> getMovingWfSoList(long slotId) {
        Map<String, Map<Long, List<So>>> result = new HashMap<>();
        // Each moving id gets a one-entry map keyed by the slotId asked for, e.g. moving {"m1":
        // [a, b]} on slot 5 gives {"m1": {5: [a, b]}}, with the list copied.
        for (Map.Entry<String, List<So>> moving : slot(slotId).moving.entrySet()) {
            Map<Long, List<So>> bySlot = new HashMap<>();
            bySlot.put(slotId, new ArrayList<>(moving.getValue()));
            result.put(moving.getKey(), bySlot);
        }
        return result;
    }

    /** The slot's unit id on the network sdk, "" when it has none. */
    public String getAdUnitId(long slotId, String sdk) {
        String unitId = slot(slotId).units.get(sdk);
        return unitId == null ? "" : unitId;
    }

    /** The slot's unit id on the network sdk for the scene ("rw" reward, "fs" full screen), else its plain unit id. */
    public String getAdUnitId(long slotId, String sdk, String scene) {
        // Looks up sdk + "_" + scene first, e.g. "x_rw"; when that key is missing it falls back to
        // the plain "x" unit, and then to "".
        String unitId = slot(slotId).units.get(sdk + "_" + scene);
        return unitId == null ? getAdUnitId(slotId, sdk) : unitId;
    }

    /** The app's id on the network sdk, "" when it has none. */
    public String getAppId(String sdk) {
        String appId = setting.appIds.get(sdk);
        return appId == null ? "" : appId;
    }

    public int getSlotType(long slotId, String sdk) {
        // 0 means the slot sets no type for that network.
        Integer type = slot(slotId).slotTypes.get(sdk);
        return type == null ? 0 : type;
    }

    /**
     * The slot id comes as text and is resolved through slot(String), so unparsable ids give
     * NO_SLOT's list.
     */
    public List<String> getBackupSdkList(String adxSlotId) {
        return new ArrayList<>(slot(adxSlotId).backup);
    }

    public List<String> getFullScreenBackupSdkList(String adxSlotId) {
        return new ArrayList<>(slot(adxSlotId).fsBackup);
    }

    public void loadFeedAd(LiquidAdSlot slot, LiquidFeedAd.FeedAdListener listener) {
        // Feed ads are never preloaded; each bid becomes a BidAd, and the list reaches the
        // listener on the main thread.
        loadBids(slot, false, bids -> {
            List<LiquidFeedAd> ads = new ArrayList<>();
            for (AdItem.Bid bid : bids) {
                ads.add(new BidAd(bid));
            }
            listener.onLoad(ads);
        }, listener::onError);
    }

    public void loadDrawVideoAd(LiquidAdSlot slot, LiquidDrawVideoAd.DrawVideoAdListener listener) {
        // Same path as loadFeedAd, with each bid wrapped as a DrawVideoAd.
        loadBids(slot, false, bids -> {
            List<LiquidDrawVideoAd> ads = new ArrayList<>();
            for (AdItem.Bid bid : bids) {
                ads.add(new DrawVideoAd(bid));
            }
            listener.onLoad(ads);
        }, listener::onError);
    }

    /** Answers the first bid's ad. */
    public void loadRewardVideoAd(LiquidAdSlot slot, LiquidRewardVideoAd.RewardVideoAdListener listener, boolean preload) {
        // get(0) cannot fail, because loadBids calls onBids only with a non-empty list; any
        // further bids are not used.
        loadBids(slot, preload, bids -> listener.onLoad(new BidAd(bids.get(0))), listener::onError);
    }

    /** Asks the server for the slot's bids; no bid, a failed request or a code other than 1 is an error (-1 or the code). */
    private void loadBids(LiquidAdSlot slot, boolean preload, Consumer<List<AdItem.Bid>> onBids, BiConsumer<Integer, String> onError) {
        // Results and errors from the HTTP callback are posted through this handler so the
        // listeners run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // AdTool.init must have run first, since the package name and device id come from its
            // context.
            Context context = AdTool.getAdTool().getContext();
            // The slot is serialised by field name, then pkg, device_id and preload are added; put
            // replaces any key of the same name.
            JSONObject param = new JSONObject(new Gson().toJson(slot))
                    .put("pkg", context.getPackageName())
                    .put("device_id", GlobalConfig.getDeviceId(context))
                    .put("preload", preload);
            ConfmeInterface confmeInterface = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            confmeInterface.getBid(HttpHelper.dataBody(param)).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt gives 0 when code is missing, so such a response fails with code
                        // 0; e.g. {"code":0,"msg":"x"} ends as onError(0, "x").
                        if (json.optInt("code") != 1) {
                            OnFailed(json.optInt("code"), json.optString("msg"));
                            return;
                        }
                        // data is decrypted and parsed as an AdItem; a decrypt or parse failure,
                        // or null bids, lands in the catch below.
                        List<AdItem.Bid> bids = new Gson().fromJson(AesParser.decrypt(json.optString("data")), AdItem.class).getBids();
                        if (bids.isEmpty()) {
                            OnFailed(-1, "no bid");
                        } else {
                            // Only a non-empty list reaches onBids, which loadRewardVideoAd relies
                            // on.
                            main.post(() -> onBids.accept(bids));
                        }
                    } catch (Exception e) {
                        // String.valueOf turns a null exception message into the text "null".
                        OnFailed(-1, String.valueOf(e.getMessage()));
                    }
                }

                @Override
                public void OnFailed(int code, String message) {
                    // Every failure seen by the callback, including those raised in OnSucceed,
                    // reaches the listener on the main thread.
                    main.post(() -> onError.accept(code, message));
                }
            });
        } catch (JSONException e) {
            // Unlike the other errors, this one reaches the listener directly on the calling
            // thread, with code -1.
            onError.accept(-1, e.getMessage());
        }
    }
}
