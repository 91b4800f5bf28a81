/*
 * Runs the whole mediation flow in one test and prints what happened instead of asserting, so the
 * output records how each slot resolves. Setup runs in a fixed order: AdUnionTool, then an
 * activity, then each network SDK with its app id from the union config, and only then is the slot
 * config read from AdTool's manager. Loaded ads reach the test in two ways: through caches keyed
 * by slot id, or through proxy listeners that append to loaded. The helpers wait on either by
 * idling until something arrives. Reports sent to /report are counted by event name after short
 * pauses.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.app.Application;

import backend.BackendStandIn;

import com.bytedance.sdk.openadsdk.TTAdImpl;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.LiquidAdManager;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.Bso;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdPayloadTest;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.UnionAdLoader;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.waterfall.DrawVideoWaterfall;
import com.lannevel.union.sdk.waterfall.FeedAdAdapter;
import com.lannevel.union.sdk.waterfall.InteractionAdAdapter;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;
import com.lannevel.union.sdk.waterfall.SplashWaterfall;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start of the mediation SDK as the host app runs it, against the backend stand-in (AdTool's slot
 * config and the exchange's bids) and the networks' stand-ins: a reward slot's waterfall preloaded
 * beside its networks' bids, the ad to show resolved with the notices it sends, one load of each
 * other ad type, and a source without an ad handing the load on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnionExample {

    /** Starts AdTool with the application context against the backend stand-in. */
    @Rule
    public final AdxServer server = new AdxServer();
    /**
     * Everything the proxy listeners are given, in order. It is a copy-on-write list so it can be
     * read and trimmed while callbacks append to it.
     */
    private final List<Object> loaded = new CopyOnWriteArrayList<>();

    /**
     * Every callback that takes arguments records its first one. An onError therefore adds its
     * integer code, and next() prints that code as it is.
     */
    private <T> T listener(Class<T> type) {
        return AdPayloadTest.listener(type, loaded);
    }

    /**
     * A loader that reports a list is described by its first ad. Anything that is not a UnionAd
     * prints through String.valueOf. An ad with source gdt, unit u1, cpm 1500 and title T prints
     * as "gdt u1 cpm 1500 'T'". The unit is left out when it is null or empty, and the title when
     * it is empty.
     */
    private static String describe(Object ad) {
        if (ad instanceof List) {
            return describe(((List<?>) ad).get(0));
        }
        if (!(ad instanceof UnionAd)) {
            return String.valueOf(ad);
        }
        AdPayload info = ((UnionAd) ad).getAdInfo();
        return info.source + " " + (info.unitId == null || info.unitId.isEmpty() ? "" : info.unitId + " ")
                + "cpm " + info.cpm + (info.title.isEmpty() ? "" : " '" + info.title + "'");
    }

    /** The next ad a listener is told of, as the code describes it. */
    private String next() throws InterruptedException {
        // Removing the head means that successive calls return callbacks in the order they
        // arrived.
        AdxServer.idleUntil(() -> !loaded.isEmpty());
        return describe(loaded.remove(0));
    }

    /**
     * Unlike next(), this leaves the ad in the cache and reads the first entry without removing
     * it.
     */
    private static String head(List<? extends UnionAd> ads) throws InterruptedException {
        AdxServer.idleUntil(() -> !ads.isEmpty());
        return describe(ads.get(0));
    }

    /**
     * Creates the slot's list in the map when it is missing, so the test can hold the list before
     * any loader has written to it.
     */
    private static <T> List<T> cached(Map<Long, List<T>> cache, long slotId) {
        return cache.computeIfAbsent(slotId, id -> new CopyOnWriteArrayList<>());
    }

    /** The win/loss notices the network's SDK got for the reward ad. */
    private static List<String> notices(UnionRewardVideoAd ad) {
        // Checks each network's field in turn and returns the notices of the first ad that is set,
        // or an empty list when none is.
        RewardVideoHolder holder = (RewardVideoHolder) ad;
        return holder.rewardAd != null ? holder.rewardAd.notices
                : holder.ksRewardVideoAd != null ? holder.ksRewardVideoAd.notices
                : holder.noahRewardAd != null ? holder.noahRewardAd.notices
                : holder.ttRewardVideoAd != null ? ((TTAdImpl) holder.ttRewardVideoAd).notices : List.of();
    }

    /**
     * Every slot the example builds asks for exactly one ad.
     */
    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setAdCount(1);
        return slot;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdUnionTool union = AdUnionTool.getAdTool();
        union.init(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        // The app ids come from the config loaded by union.init, so the network SDKs can start
        // only after it.
        GdtAdapter.initSdk(app, union.getAppId("gdt"));
        KsAdLoader.initSdk(app, union.getAppId("ks"), false);
        NoahAdapter.init(app, union.getAppId("noah"));
        LiquidAdManager config = AdTool.getAdTool().getAdxManager();

        // Reward videos: the slot's waterfall preloaded into the cache, its networks' bids beside it.
        long rewardSlot = config.getBiddingSlotId();
        // Preloads the reward slot's waterfall; its ads are then read from AdCache.rewardAds under
        // the slot id.
        AdCache.getInstance().preLoadWfVideoAd(0, List.of(rewardSlot), true);
        List<UnionRewardVideoAd> waterfall = cached(AdCache.rewardAds, rewardSlot);
        List<UnionRewardVideoAd> bids = cached(AdCache.newBiddingRewardAds, rewardSlot);
        // Sends one bidding request per entry in the slot's bso list. Each request uses the
        // entry's id as source, its si as unit id and its vt as valid time. Bids that load are
        // added to the list that AdCache.newBiddingRewardAds holds for the slot.
        for (Bso bso : config.getBsoList(rewardSlot)) {
            UnionAdSlot slot = slot(rewardSlot);
            slot.setWf_switch("2");
            AdTypeInfo source = new AdTypeInfo();
            source.setSource(bso.getId());
            source.setUnitId(bso.getSi());
            source.setValid_time(bso.getVt());
            AdRequest request = new AdRequest();
            request.isBidding = true;
            request.rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    System.out.println("bid of " + bso.getId() + " failed: " + code + " " + message);
                }

                @Override
                public void onLoad(UnionRewardVideoAd ad) {
                    bids.add(ad);
                }
            };
            AdSlotDispatcher.dispatchBidding(slot, request, source);
        }
        // Waits until the waterfall holds the configured request count and every bid has loaded. A
        // failed bid only prints a message and adds nothing, so the bid count is reached only if
        // all bids load.
        AdxServer.idleUntil(() -> waterfall.size() == config.getWfReqCount(rewardSlot) && bids.size() == config.getBsoList(rewardSlot).size());
        List<String> candidates = new ArrayList<>();
        for (UnionRewardVideoAd ad : waterfall) {
            candidates.add("waterfall " + describe(ad));
        }
        for (UnionRewardVideoAd ad : bids) {
            candidates.add("bid " + describe(ad));
        }
        System.out.println("reward slot " + rewardSlot + " candidates: " + candidates);
        List<UnionRewardVideoAd> all = new ArrayList<>(waterfall);
        all.addAll(bids);

        // Resolution starts from the head of the waterfall. The result map holds the winner under
        // WIN_KEY and, when one exists, the ad it was priced against under LOSS_KEY.
        Map<String, UnionRewardVideoAd> resolved = AdDispatcher.resolveRewardVideo(rewardSlot, waterfall.get(0));
        UnionRewardVideoAd winner = resolved.get(AdDispatcher.WIN_KEY);
        System.out.println("ad to show: " + winner.getAdInfo().source + ", cpm " + winner.getCpm()
                + (resolved.containsKey(AdDispatcher.LOSS_KEY) ? ", priced against " + describe(resolved.get(AdDispatcher.LOSS_KEY)) : ""));
        for (UnionRewardVideoAd ad : all) {
            // Only ads held in biddingRewardAds for the slot get a state label: ready, won, or
            // default for any other status.
            String state = AdCache.biddingRewardAds.get(rewardSlot).contains(ad)
                    ? " (bid state " + (ad.getAdInfo().bidStatus == AdSelector.BID_STATUS_READY ? "ready"
                    : ad.getAdInfo().bidStatus == AdSelector.BID_STATUS_WON ? "won" : "default") + ")" : "";
            System.out.println("  notices to " + describe(ad) + state + ": " + notices(ad));
        }
        // A fixed pause lets the background report posts arrive before they are counted, since the
        // number to expect is not known ahead of time.
        Thread.sleep(500);
        // The TreeMap sorts event names, so the printed tally comes out in the same order every
        // run.
        Map<String, Integer> reports = new TreeMap<>();
        for (BackendStandIn.Received report : server.backend.received("/report")) {
            reports.merge(new JSONObject(report.data()).getString("event"), 1, Integer::sum);
        }
        System.out.println("reports the backend recorded: " + reports);

        // One load of each other ad type.
        AdCache.getInstance().preLoadWfVideoAd(0, List.of(config.getFullBiddingSlotId()), true);
        System.out.println("full-screen, slot 1002 preload: " + head(cached(AdCache.fullScreenAds, config.getFullBiddingSlotId())));
        // Feed, interstitial and splash each run a waterfall over the slot's configured source
        // list and report through a proxy listener. next() returns the first argument that
        // listener gets, which may be an error code instead of an ad.
        new FeedAdAdapter(slot(1003), config.getWfSoList(1003), listener(UnionFeedAd.UnionFeedAdListener.class)).startLoad("");
        System.out.println("feed, slot 1003 waterfall: " + next());
        new InteractionAdAdapter(slot(1004), config.getWfSoList(1004), listener(UnionInteractionAd.UnionInteractionAdListener.class)).startLoad("");
        System.out.println("interstitial, slot 1004 waterfall: " + next());
        new SplashWaterfall(slot(1005), config.getWfSoList(1005), listener(UnionSplashAd.UnionSplashAdListener.class), config.getSplashTimeout()).startLoad("");
        System.out.println("splash, slot 1005 waterfall: " + next());
        AdCache.getInstance().preloadBannerWf(slot(1006));
        System.out.println("banner, slot 1006 preload: " + head(cached(BannerPreloader.wfAds, 1006)));
        // Both draw loads share one listener, so each next() takes the answer of the load just
        // started.
        UnionAdSlot drawSlot = slot(config.getDrawBiddingSlotId());
        UnionDrawVideoAd.UnionDrawVideoAdListener drawListener = listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class);
        // The exchange is tried first, and a waterfall over the same slot and listener is passed
        // along with it.
        UnionAdLoader.loadDrawVideoAds(drawSlot, drawListener, new DrawVideoWaterfall(drawSlot, drawListener));
        System.out.println("draw video, slot 1007 from the exchange: " + next());
        UnionAdSlot placeholder = slot(config.getFullBiddingSlotId());
        UnionAdLoader.loadDrawVideoAds(placeholder, drawListener, new DrawVideoWaterfall(placeholder, drawListener));
        System.out.println("draw video, slot 1002 whose bid names another source: " + next());

        // Fail-over: slot 1008's bid lists the sources to try before the exchange's own ad.
        UnionAdSlot backupSlot = slot(1008);
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class);
        // The waterfall is built around the request and then set as its strategy. The same
        // listener goes to both the request and the loader, so whichever path answers ends up in
        // loaded.
        request.strategy = new RewardVideoWaterfall(backupSlot, request, "1008");
        UnionAdLoader.loadRewardVideoAds(backupSlot, "adx", request.rewardListener, request.strategy, false);
        System.out.println("reward, slot 1008, whose bid lists sources to try first: " + next());
        Thread.sleep(500);
        // Prints only the reports for slot 1008. optString gives an empty string for a missing
        // key, so absent fields print as blanks.
        for (BackendStandIn.Received report : server.backend.received("/report")) {
            JSONObject json = new JSONObject(report.data());
            if ("1008".equals(json.getJSONObject("params").optString("slot_id"))) {
                System.out.println("  reported: " + json.getString("event") + " " + json.getJSONObject("params").optString("source")
                        + " " + json.getJSONObject("params").optString("unitId") + " " + json.getJSONObject("params").optString("error_message"));
            }
        }
    }
}
