/*
 * Drives the "ssp" source's adapter through the union SDK's dispatchers, waterfalls and strategy
 * classes, and checks what reaches the public listeners. It covers loaded ads and their payloads,
 * fail-over to the next source, win and loss notices priced in fen, and install attribution after
 * an ad is shown and clicked. Each test runs inside the AdxServer rule after startUnion has
 * initialised AdUnionTool. Callbacks are recorded by a dynamic proxy that appends each callback's
 * first argument to a list. Loads that finish on the main looper are flushed through the
 * Robolectric looper shadow before the asserts, and install detection is polled until its report
 * arrives.
 */
package com.lannevel.union.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.DownloadUtils;
import com.lannevel.union.sdk.utils.InstallDetectionHelper;
import com.lannevel.union.sdk.waterfall.FeedAdAdapter;
import com.lannevel.union.sdk.waterfall.InteractionStrategy;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;
import com.lannevel.union.sdk.waterfall.SplashWaterfall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The Baidu ("ssp") adapter, reached as the dispatchers, waterfalls and strategies reach it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSourceManagerTest {

    @Rule
    public final AdxServer server = new AdxServer();

    @Before
    public void startUnion() {
        // Runs before every test so the dispatchers and waterfalls find the SDK started; the
        // second argument, an event callback in other tests, is null here, so no events are
        // collected.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
    }

    /** A listener that keeps the first argument of each callback (the ad, or the error code). */
    private static <T> T listener(Class<T> type, List<Object> given) {
        // The handler appends args[0] for whatever interface method is called. onLoad therefore
        // records the ad or list of ads, and onError records the int code, so the list holds ads
        // and codes mixed, in the order the callbacks fired.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> given.add(args[0])));
    }

    /**
     * Only the slot id is set; every other field, wf_switch and slot type included, keeps its
     * default.
     */
    private static UnionAdSlot slot(long slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    /**
     * Builds the bid entry a dispatcher receives: the source is fixed to "ssp", the unit and cpm
     * string come from the caller, and every test here uses the same valid time.
     */
    private static AdTypeInfo ssp(String unitId, String cpm) {
        AdTypeInfo info = new AdTypeInfo();
        info.setSource("ssp");
        info.setUnitId(unitId);
        info.setCpm(cpm);
        info.setValid_time(1800000);
        return info;
    }

    /**
     * Expects the reward load to call back before dispatchBidding returns, since get(0) is read
     * with no looper idle; an error code as first callback would make the cast throw.
     */
    private static RewardVideoHolder loadReward(String cpm) {
        List<Object> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, loaded);
        AdSlotDispatcher.dispatchBidding(slot(1001), request, ssp("ssp_reward_1", cpm));
        return (RewardVideoHolder) loaded.get(0);
    }

    @Test
    public void rewardLoadReachesTheListener() {
        RewardVideoHolder ad = loadReward("10");
        AdPayload payload = ad.getAdInfo();
        assertEquals("ssp", payload.source);
        assertEquals("Idle miner: dig for gold", payload.title);
        assertEquals("com.example.golddigger", payload.packageName);
        // The cpm stays the raw string passed in, because this slot has no wf_switch; compare the
        // "8.00" below.
        assertEquals("10", payload.cpm);
        // sspRewardAd is the holder's handle on the network ad;
        // biddingNoticesCarryTheRivalsPriceInFen reads its notices list.
        assertNotNull(ad.sspRewardAd);
    }

    /** Full-screen interstitial, express ad and splash, priced from Baidu's eCPM (wf_switch "2"). */
    @Test
    public void fullScreenLoadsReachTheListener() {
        List<Object> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.fullScreenListener = listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, loaded);
        UnionAdSlot slot = slot(1002);
        slot.setWf_switch("2");
        // The three dispatches share one request and listener, so loaded fills in call order: the
        // interstitial, then the express ad, then the splash ad that dispatchFeed produces for
        // this slot.
        AdSlotDispatcher.dispatchFullscreen(slot, request, ssp("ssp_full_1", "8"));
        AdSlotDispatcher.dispatchExpress(slot, request, ssp("ssp_full_1", "8"));
        AdSlotDispatcher.dispatchFeed(slot, request, ssp("ssp_full_1", "8"));
        assertEquals(3, loaded.size());
        FullScreenAdImpl interstitial = (FullScreenAdImpl) loaded.get(0);
        assertNotNull(interstitial.sspInterstitialAd);
        assertNotNull(((FullScreenAdImpl) loaded.get(1)).sspExpressAd);
        assertNotNull(((FullScreenAdImpl) loaded.get(2)).sspSplashAd);
        // All three use the same unit, so they share one landing link, and each prices at the eCPM
        // formatted to two decimals, "8.00", rather than the raw "8".
        for (Object ad : loaded) {
            assertEquals("https://ads.example.com/page/ssp-full-1", ((FullScreenAdImpl) ad).getAdInfo().link);
            assertEquals("8.00", ((FullScreenAdImpl) ad).getCpm());
        }
        assertEquals("Fresh fruit at your door", interstitial.getAdInfo().title);
    }

    @Test
    public void feedInteractionAndSplashReachTheirListeners() {
        List<Object> loaded = new ArrayList<>();
        UnionAdSlot feed = slot(1003);
        // Slot type 1 yields a native ad; slot type 0, set before the second load on the same
        // adapter, yields an express ad. Feed callbacks deliver a list, hence the get(0)
        // unwrapping below.
        feed.setSlotType(1);
        FeedAdAdapter feeds = new FeedAdAdapter(feed, new ArrayList<>(), listener(UnionFeedAd.UnionFeedAdListener.class, loaded));
        feeds.loadAd("__sdk__ssp", "");
        feed.setSlotType(0);
        feeds.loadAd("__sdk__ssp", "");
        new InteractionStrategy(slot(1004), listener(UnionInteractionAd.UnionInteractionAdListener.class, loaded))
                .loadAd("__sdk__ssp", "");
        UnionAdSlot splash = slot(1005);
        // Only the "ssp" entries of slot 1005's waterfall list are passed in, so the splash
        // delivered can come only from that source.
        new SplashWaterfall(splash, AdTool.getAdTool().getAdxManager().getWfSoList(1005).stream()
                .filter(so -> "ssp".equals(so.getId())).collect(Collectors.toList()),
                listener(UnionSplashAd.UnionSplashAdListener.class, loaded), 3000).startLoad("");
        // The splash waterfall finishes on the main looper, so it is idled before reading. The
        // indices below then assume the callbacks arrived in call order: native, express,
        // interaction, splash.
        shadowOf(Looper.getMainLooper()).idle();

        FeedAdImpl nativeAd = (FeedAdImpl) ((List<?>) loaded.get(0)).get(0);
        assertNotNull(nativeAd.getSspNativeAd());
        assertEquals("Track your sleep:", nativeAd.getAdInfo().title);
        assertEquals("com.example.sleepwell", nativeAd.getAdInfo().packageName);
        assertNotNull(((FeedAdImpl) ((List<?>) loaded.get(1)).get(0)).getSspExpressAd());
        InteractionAdImpl interaction = (InteractionAdImpl) ((List<?>) loaded.get(2)).get(0);
        assertNotNull(interaction.getSspInterstitialAd());
        assertEquals("Word puzzles for two", interaction.getAdInfo().title);
        // Unlike the feed and interaction callbacks, the splash callback hands over a single ad,
        // so it is cast directly.
        SplashAdImpl splashAd = (SplashAdImpl) loaded.get(3);
        assertNotNull(splashAd.getSspSplashAd());
        assertEquals("Car rental from 99 a day", splashAd.getAdInfo().title);
        // "6" is not an input of this test; it comes from slot 1005's configured entry.
        assertEquals("6", splashAd.getCpm());
    }

    /** A unit with no ad: the reward waterfall goes on to its next backup source (gdt). */
    @Test
    public void aUnitWithoutAdFailsOver() {
        List<Object> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.rewardListener = listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, loaded);
        UnionAdSlot slot = slot(1001);
        // With the waterfall set as the request's strategy, the failed "ssp_none" load is carried
        // on. The next source's ad arrives through the main looper, hence the idle.
        request.strategy = new RewardVideoWaterfall(slot, request, "1001");
        AdSlotDispatcher.dispatchBidding(slot, request, ssp("ssp_none", "10"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first callback is already the gdt ad, so the ssp failure never reached the listener
        // as an error code.
        assertEquals("gdt", ((UnionRewardVideoAd) loaded.get(0)).getAdInfo().source);
    }

    /** Notices carry the rival's price in fen; a cpm of "1" stands for its slot's lowest cpm (3). */
    @Test
    public void biddingNoticesCarryTheRivalsPriceInFen() {
        RewardVideoHolder lost = loadReward("10");
        // reportRewardLoss(1001, 0, …) addresses index 0 of this cached list, which is the ad just
        // loaded.
        AdCache.biddingRewardAds.put(1001L, new ArrayList<>(List.of(lost)));
        RewardVideoHolder winner = new RewardVideoHolder("gdt");
        winner.getAdInfo().cpm = "12.5";
        AdDispatcher.reportRewardLoss(1001, 0, winner);
        // 12.5 × 100 = 1250: the winner's cpm in fen, tagged with the winner's source as adn.
        assertEquals(List.of("loss {ecpm=1250, adn=gdt}"), lost.sspRewardAd.notices);

        List<Object> loaded = new ArrayList<>();
        new InteractionStrategy(slot(1004), listener(UnionInteractionAd.UnionInteractionAdListener.class, loaded))
                .loadAd("__sdk__ssp", "");
        InteractionAdImpl won = (InteractionAdImpl) ((List<?>) loaded.get(0)).get(0);
        AdCache.interBiddingAds.put(1004L, new ArrayList<>(List.of(won)));
        InteractionAdImpl other = new InteractionAdImpl("gdt");
        other.getAdInfo().slotId = 1004;
        other.getAdInfo().cpm = "1";
        AdDispatcher.reportInteractionWin(1004, other);
        // 3 × 100 = 300 fen; unlike the loss notice, the win notice carries no adn.
        assertEquals(List.of("win {ecpm=300}"), won.getSspInterstitialAd().notices);
    }

    /** A shown and clicked app ad, installed later: the install is reported as the ad's. */
    @Test
    public void theInstallOfAShownAdsAppIsAttributed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Download listeners are set up with a started activity, whose package manager later
        // receives the install.
        DownloadUtils.initDownloadListeners(activity);
        AdPayload payload = loadReward("10").getAdInfo();
        // Impression, then click, are reported on the loaded payload; the install below reuses
        // that payload's packageName.
        AdEventReporter.reportAdImpress(payload);
        AdEventReporter.reportAdClick(payload);
        PackageInfo app = new PackageInfo();
        app.packageName = payload.packageName;
        // The shadow package manager now lists the package as installed for later queries.
        shadowOf(activity.getPackageManager()).installPackage(app);
        // The typed install report (install_sr 1, type 2) comes only from a network's cache. The
        // helper checks at most once a second, so it is asked again until the report is in.
        AdxServer.waitFor(() -> {
            new InstallDetectionHelper(activity).checkPendingInstalls();
            // Each /report body is matched by substring; data() throws a checked exception, so the
            // lambda rethrows it unchecked.
            return server.backend.received("/report").stream().anyMatch(report -> {
                try {
                    return report.data().contains("\"install_type\":\"2\"");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        });
    }
}
