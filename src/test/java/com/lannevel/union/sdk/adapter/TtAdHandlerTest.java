/*
 * Exercises the "tt" adapter through the reward dispatcher, the full-screen dispatches, each
 * waterfall and strategy type, bid notices, install attribution and the SDK's download listener.
 * Loads land in a list through the proxy listener shared from AdPayloadTest, and first() unwraps
 * list-valued callbacks so each test reads one ad either way. The event callback given to
 * AdUnionTool in startUnionSdk turns events into "event source package" strings for the download
 * test. Reports the SDK sends are read back from server.backend to check install attribution by
 * uuid and install type.
 */
package com.lannevel.union.sdk.adapter;

import static com.lannevel.union.sdk.ad.AdPayloadTest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import backend.BackendStandIn;

import com.bytedance.sdk.openadsdk.TTAdImpl;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.utils.DownloadUtils;
import com.lannevel.union.sdk.utils.InstallDetectionHelper;
import com.lannevel.union.sdk.waterfall.BannerAdAdapter;
import com.lannevel.union.sdk.waterfall.DrawVideoWaterfall;
import com.lannevel.union.sdk.waterfall.FeedAdAdapter;
import com.lannevel.union.sdk.waterfall.InteractionStrategy;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;
import com.lannevel.union.sdk.waterfall.SplashStrategy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The CSJ ("tt") adapter, as the waterfalls, strategies and dispatchers call it, against the CSJ stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TtAdHandlerTest {

    @Rule
    public final AdxServer server = new AdxServer();
    /**
     * One context per test instance, used both to start the SDK and as the package manager that
     * receives installs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> installEvents = new ArrayList<>();

    @Before
    public void startUnionSdk() {
        // Each event becomes "event source package_name", for example "101 tt com.example.stepup"
        // in the download test.
        AdUnionTool.getAdTool().init(app, (event, source, info) -> installEvents.add(event + " " + source + " " + info.get("package_name")));
    }

    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    private static AdTypeInfo source(String unitId) {
        AdTypeInfo info = new AdTypeInfo();
        info.setSource("tt");
        info.setUnitId(unitId);
        // Every tt entry here bids cpm "30"; under wf_switch "2" the payload shows the SDK's own
        // price instead, "32.00".
        info.setCpm("30");
        return info;
    }

    private static UnionAd first(Object loaded) {
        // Feed and strategy callbacks may deliver a List while single-ad callbacks deliver the ad
        // itself; both come out as one UnionAd.
        return (UnionAd) (loaded instanceof List ? ((List<?>) loaded).get(0) : loaded);
    }

    private List<Object> loadReward(UnionAdSlot slot, String unitId, boolean failOver) {
        List<Object> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, loaded);
        // Only with failOver is a RewardVideoWaterfall attached; otherwise the strategy stays
        // null.
        request.strategy = failOver ? new RewardVideoWaterfall(slot, request, "1001") : null;
        AdSlotDispatcher.dispatchBidding(slot, request, source(unitId));
        return loaded;
    }

    @Test
    public void rewardLoadGivesTheCsjAdAtTheSdksPrice() {
        UnionAdSlot slot = slot(1001);
        slot.setWf_switch("2");
        RewardVideoHolder ad = (RewardVideoHolder) loadReward(slot, "tt_reward_1", false).get(0);
        AdPayload payload = ad.getAdInfo();
        assertEquals("tt", payload.source);
        assertEquals("Kingdom builder: raise your empire", payload.title);
        assertEquals("com.example.empirerise", payload.packageName);
        // The duration must equal 30000 exactly, since the delta is 0.
        assertEquals(30000, payload.videoDuration, 0);
        assertEquals("32.00", payload.cpm);
    }

    @Test
    public void aUnitWithNoAdFailsOverToTheNextSource() throws Exception {
        List<Object> loaded = loadReward(slot(1001), "tt_none", true);
        // The next source's ad comes on a later looper turn, so the test idles until the list is
        // non-empty.
        AdxServer.idleUntil(() -> !loaded.isEmpty());
        assertEquals("gdt", first(loaded.get(0)).getAdInfo().source);
    }

    @Test
    public void fullScreenDispatchesLoadVideoTemplateAndSplash() {
        List<Object> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.fullScreenListener = listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, loaded);
        AdSlotDispatcher.dispatchFullscreen(slot(1002), request, source("tt_full_1"));
        AdSlotDispatcher.dispatchExpress(slot(1002), request, source("tt_full_1"));
        // Slot 1005 with a splash unit makes dispatchFeed produce an ad holding ttSplashAd. All
        // three calls share one listener, so the indices follow call order.
        AdSlotDispatcher.dispatchFeed(slot(1005), request, source("tt_splash_1"));
        assertNotNull(((FullScreenAdImpl) loaded.get(0)).ttFullScreenVideoAd);
        assertNotNull(((FullScreenAdImpl) loaded.get(1)).ttExpressAd);
        FullScreenAdImpl splash = (FullScreenAdImpl) loaded.get(2);
        assertEquals("Fresh fruit at your door", splash.getAdInfo().title);
        assertEquals("1", splash.getAdInfo().bidFloor);
        assertNotNull(splash.ttSplashAd);
    }

    @Test
    public void theStrategiesLoadsReachTheirListeners() {
        List<Object> loaded = new ArrayList<>();
        new SplashStrategy(slot(1005), listener(UnionSplashAd.UnionSplashAdListener.class, loaded), 3000).startLoad("");
        new InteractionStrategy(slot(1004), listener(UnionInteractionAd.UnionInteractionAdListener.class, loaded)).startLoad("");
        new BannerAdAdapter(slot(1006), listener(UnionBannerAd.UnionBannerAdListener.class, loaded)).startLoad("");
        new DrawVideoWaterfall(slot(1007), listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class, loaded)).startLoad("");
        // Five entry points on slots 1003 to 1007 share one list. The expected title order shows
        // each reported in call order, before the next was started, with no looper idle.
        new FeedAdAdapter(slot(1003), new ArrayList<>(), listener(UnionFeedAd.UnionFeedAdListener.class, loaded)).loadAd("__sdk__tt", "");
        List<String> titles = new ArrayList<>();
        for (Object ads : loaded) {
            titles.add(first(ads).getAdInfo().source + " " + first(ads).getAdInfo().title);
        }
        assertEquals(List.of("tt Fresh fruit at your door", "tt Word puzzles for every day", "tt Car insurance in 3 minutes",
                "tt Home workouts, no equipment", "tt Track your steps and sleep"), titles);
    }

    /** CSJ takes its prices in fen: its own eCPM on a win, the winner's cpm on a loss. */
    @Test
    public void bidNoticesGoToCsjInFen() {
        List<Object> loaded = new ArrayList<>();
        UnionAdSlot slot = slot(1004);
        slot.setWf_switch("2");
        // Under wf_switch "2" the win notice uses the tt ad's own eCPM, 800.0 fen. The loss notice
        // uses gdt's 12.5 × 100 = 1250.0 plus gdt's source, and both prices are written as
        // decimals.
        new InteractionStrategy(slot, listener(UnionInteractionAd.UnionInteractionAdListener.class, loaded)).startLoad("");
        InteractionAdImpl tt = (InteractionAdImpl) first(loaded.get(0));
        // Index 0 in reportInteractionLoss below names this tt ad within the cache list.
        AdCache.interBiddingAds.put(1004L, new ArrayList<>(List.of(tt)));
        InteractionAdImpl gdt = new InteractionAdImpl("gdt");
        gdt.getAdInfo().cpm = "12.5";
        AdDispatcher.reportInteractionWin(1004, gdt);
        AdDispatcher.reportInteractionLoss(1004, 0, gdt);
        assertEquals(List.of("win 800.0", "loss 1250.0 1 gdt"), ((TTAdImpl) tt.getTtInteractionAd()).notices);
    }

    @Test
    public void anInstallAfterAClickIsAttributedToTheCsjAd() throws Exception {
        RewardVideoHolder ad = (RewardVideoHolder) loadReward(slot(1001), "tt_reward_1", false).get(0);
        ((TTRewardVideoAd.RewardAdInteractionListener) ((TTAdImpl) ad.ttRewardVideoAd).listener).onAdVideoBarClick();
        PackageInfo installed = new PackageInfo();
        // This is the same package as the reward payload's packageName checked in
        // rewardLoadGivesTheCsjAdAtTheSdksPrice.
        installed.packageName = "com.example.empirerise";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The helper checks at most once a second, so it is asked again until the report is in.
        AdxServer.waitFor(() -> {
            new InstallDetectionHelper(app).checkPendingInstalls();
            // Matches on this ad's uuid, so only a report attributed to this ad ends the wait.
            return installReported(ad.getAdInfo().uuid, "2");
        });
    }

    /** Whether the report server got an ad_installed event for the ad uuid, of that install type. */
    private boolean installReported(String uuid, String installType) {
        try {
            for (BackendStandIn.Received report : server.backend.received("/report")) {
                JSONObject json = new JSONObject(report.data());
                JSONObject params = json.getJSONObject("params");
                // A report counts only when the event is ad_installed and its params match both
                // uuid and install_type.
                if ("ad_installed".equals(json.getString("event")) && uuid.equals(params.optString("uuid"))
                        && installType.equals(params.optString("install_type"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // JSON and read errors are rethrown unchecked, so this helper can run inside the
            // waitFor lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aCsjDownloadIsRecordedThenInstalledThroughTheSdk() {
        DownloadUtils.initDownloadListeners(null);
        // Takes the last registered entry, the one initDownloadListeners just added to the SDK's
        // manager.
        List<Object> registered = TTAdSdk.getAdManager().registered;
        ((TTDownloadListener) registered.get(registered.size() - 1))
                .onDownloadFinished("com.example.stepup", "StepUp", "/data/tt/stepup.apk");
        // Advances the main looper clock by 5 seconds so work posted with a delay in that window
        // runs before the event list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("101 tt com.example.stepup"), installEvents);
        // Installing the recorded package hands the apk path from onDownloadFinished back to the
        // SDK's install call, which is recorded last in installs.
        DownloadUtils.installApp(app, "com.example.stepup");
        List<String> installs = TTAdSdk.getAdManager().installs;
        assertEquals("/data/tt/stepup.apk", installs.get(installs.size() - 1));
    }
}
