/*
 * Exercises the "op" and "smb" adapters through the reward dispatcher, the splash waterfall and
 * the bid-notice paths. The tests check loaded ads and their payloads, fail-over of the reward
 * waterfall to "gdt", and the win and loss notices these networks receive. Every listener writes
 * into the single told list, with ads stored as objects and failures as "error <code>" strings.
 * dispatchReward compares the list's size before and after a dispatch to pick out what that one
 * call produced. Asynchronous loads are awaited with AdxServer.idleUntil until the list is
 * non-empty.
 */
package com.lannevel.union.sdk.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;
import com.lannevel.union.sdk.waterfall.SplashWaterfall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The HeyTap ("op") and smb adapters, against their SDKs' stand-ins serving the ad inventory. */
@RunWith(RobolectricTestRunner.class)
public class OpSmbAdHandlerTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** What the listeners were told: the ads loaded, or "error code". */
    private final List<Object> told = new ArrayList<>();

    @Before
    public void startUnion() {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    private AdRequest rewardRequest() {
        AdRequest request = new AdRequest();
        // Errors are kept as readable strings rather than bare codes, which lets dispatchReward
        // tell them from ads by type.
        request.rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                told.add("error " + code);
            }

            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                told.add(ad);
            }
        };
        return request;
    }

    /** Slot 1001's reward load of source's unit at cpm, as the dispatcher sends it. */
    private UnionRewardVideoAd dispatchReward(String source, String unitId, String cpm, AdRequest request) {
        AdTypeInfo info = new AdTypeInfo();
        info.setSource(source);
        info.setUnitId(unitId);
        info.setCpm(cpm);
        // Reading from index 'before' skips entries from earlier dispatches in the same test. For
        // example, if told already holds one ad, the new one is read at index 1. The method
        // returns null when nothing arrived before dispatchBidding returned, or when the first new
        // entry is an error string.
        int before = told.size();
        AdSlotDispatcher.dispatchBidding(slot(1001), request, info);
        return told.size() > before && told.get(before) instanceof UnionRewardVideoAd ? (UnionRewardVideoAd) told.get(before) : null;
    }

    private UnionSplashAd.UnionSplashAdListener splashListener() {
        return new UnionSplashAd.UnionSplashAdListener() {
            @Override
            public void onError(int code, String message) {
                told.add("error " + code);
            }

            @Override
            public void onLoad(UnionSplashAd ad) {
                told.add(ad);
            }

            @Override
            public boolean isSupportZoomOut() {
                return false;
            }

            @Override
            public void onZoomOut() {
            }
        };
    }

    /** The op ad's payload comes from the HeyTap ad's extension JSON (the issue-10 mend). */
    @Test
    public void opRewardLoadReachesTheListenerWithTheInventorysAd() {
        // Expects onLoad before the dispatch returns; a null from dispatchReward would make
        // getAdInfo throw.
        AdPayload op = dispatchReward("op", "op_reward_1", "12", rewardRequest()).getAdInfo();
        assertEquals("op", op.source);
        assertEquals("Word puzzle: a new grid every day", op.title);
        assertEquals("com.example.wordgrid", op.packageName);
        // The raw "12" is kept, because this slot sets no wf_switch.
        assertEquals("12", op.cpm);
    }

    @Test
    public void smbSplashLoadsThroughTheSplashWaterfall() throws Exception {
        // Parsed with Gson into the same type the waterfall config uses; the payload asserts below
        // show id becoming the source, si the unit id and cpm the cpm.
        AdSetting.Data.As.Wf.So smb = new Gson().fromJson(
                "{\"id\": \"smb\", \"si\": \"smb_splash_1\", \"cpm\": \"4\", \"pos\": 6, \"vt\": 600000}",
                AdSetting.Data.As.Wf.So.class);
        // Only the smb entry is offered, so any splash delivered must come from it.
        new SplashWaterfall(slot(1005), new ArrayList<>(List.of(smb)), splashListener(), 3500).startLoad("");
        // The splash arrives on a later looper turn; an "error" string in first place would make
        // the cast below throw.
        AdxServer.idleUntil(() -> !told.isEmpty());
        AdPayload payload = ((SplashAdImpl) told.get(0)).getAdInfo();
        assertEquals("smb", payload.source);
        assertEquals("smb_splash_1", payload.unitId);
        assertEquals("4", payload.cpm);
    }

    /** An op unit without an ad hands slot 1001's reward waterfall on to its first backup, gdt. */
    @Test
    public void noAdUnitFailsOverToTheNextSource() throws Exception {
        AdRequest request = rewardRequest();
        request.strategy = new RewardVideoWaterfall(slot(1001), request, "1001");
        // The returned null is ignored here, since the gdt ad arrives only after idling.
        dispatchReward("op", "op_none", "12", request);
        AdxServer.idleUntil(() -> !told.isEmpty());
        assertEquals("gdt", ((UnionRewardVideoAd) told.get(0)).getAdInfo().source);
    }

    @Test
    public void noticesCarryTheRivalsPriceInFen() throws Exception {
        // The op and smb reward ads of slot 1001's bidding cache lose to a gdt ad at 20 yuan.
        RewardVideoHolder op = (RewardVideoHolder) dispatchReward("op", "op_reward_1", "12", rewardRequest());
        RewardVideoHolder smb = (RewardVideoHolder) dispatchReward("smb", "smb_reward_1", "6", rewardRequest());
        // Indices 0 and 1, passed to reportRewardLoss below, select op and smb by their positions
        // in this list.
        AdCache.biddingRewardAds.put(1001L, new ArrayList<>(List.of(op, smb)));
        RewardVideoHolder gdt = new RewardVideoHolder("gdt");
        gdt.getAdInfo().cpm = "20";
        AdDispatcher.reportRewardLoss(1001, 0, gdt);
        AdDispatcher.reportRewardLoss(1001, 1, gdt);
        // AdCache's map is static, so the entry is removed before the splash part and before any
        // later test reads it.
        AdCache.biddingRewardAds.remove(1001L);
        // 20 × 100 = 2000 fen, the gdt winner's cpm; op and smb get the same notice format.
        assertEquals(List.of("loss 2000 1"), op.opRewardAd.notices);
        assertEquals(List.of("loss 2000 1"), smb.smbAd.notices);

        // An smb splash bid (its eCPM, 400 fen) wins slot 1005's poll against a gdt splash at 3 yuan.
        UnionAdSlot bid = slot(1005);
        bid.setUnitId("smb_splash_1");
        // wf_switch "2" prices the bid from the smb ad's own eCPM, 400 fen. Against the rival's 3
        // yuan = 300 fen it wins, and the notice carries both values, own price first.
        bid.setWf_switch("2");
        bid.setValid_time(600000);
        // The load calls back before returning, so the last entry of told is the new splash.
        SmbAdHandler.loadSplashFetch(bid, splashListener(), null, "", 3500, true);
        SplashAdImpl won = (SplashAdImpl) told.get(told.size() - 1);
        SplashAdImpl rival = new SplashAdImpl("gdt");
        rival.getAdInfo().cpm = "3";
        rival.getAdInfo().validTime = 600000;
        AdCache.splashBiddingCache.put(1005L, new ArrayList<>(List.of(won, rival)));
        // Polls slot 1005's splash cache, which holds the smb ad and its gdt rival.
        AdDispatcher.pollSplashAd(1005, false);
        assertEquals(List.of("win 400 300"), won.getSmbAd().notices);
    }
}
