package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdManager;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.union.sdk.UnionAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.NamedThreadFactory;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;
import com.lannevel.union.sdk.waterfall.FeedAdAdapter;
import com.lannevel.union.sdk.waterfall.InteractionAdAdapter;
import com.lannevel.union.sdk.waterfall.WaterfallLoader;
import com.lannevel.union.sdk.waterfall.FullScreenWaterfallLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mediation SDK's shared ad cache: per ad type and slot id the ads the waterfalls loaded
 * ("wf", rank "1") and those the networks' bidding loaded, each list kept best cpm first; the show
 * and low-cpm counters and flags the reports and waterfall cuts read; and the waterfall preloads
 * that fill it. Banners are kept by BannerPreloader.
 */
public final class AdCache {

    /**
     * All the cache state is static; the instance only carries the preload methods.
     */
    private static final AdCache INSTANCE = new AdCache();
    /** The waterfalls' loaders wait on each other's barrier, so each gets a thread of its own. */
    private static final ExecutorService WF_POOL = Executors.newCachedThreadPool(new NamedThreadFactory("union_wf"));

    // reward video: the waterfall's ads per slot (also under the bidding, highest and other slot
    // ids), the two bidding generations and the highest slot's
    public static final Map<Long, List<UnionRewardVideoAd>> rewardAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionRewardVideoAd>> biddingRewardAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionRewardVideoAd>> newBiddingRewardAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionRewardVideoAd>> highestRewardAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionRewardVideoAd>> highestSlotAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> biddingFullScreenAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFeedAd>> feedAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFeedAd>> feedBiddingAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interactionAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interBiddingAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionSplashAd>> splashCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionSplashAd>> splashBiddingCache = new ConcurrentHashMap<>();
    // lists whose use nothing in the SDK shows beyond their readers
    public static final List<UnionDrawVideoAd> otherDrawAds = new CopyOnWriteArrayList<>();
    public static final Map<Long, List<UnionAd>> slotAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionAd>> typeACache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionAd>> typeCCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionAd>> mainCache = new ConcurrentHashMap<>();

    /** Slots whose ad_slot reports wait to go out together (AdEventReporter.cacheOrReportSlot). */
    public static final Map<Long, List<UnionAdSlot>> slotCache = new ConcurrentHashMap<>();
    // the banner waterfall's state per slot (BannerPreloader)
    public static final Map<Long, Integer> indexMap = new ConcurrentHashMap<>();
    public static final Map<Long, Boolean> loadingFlags = new ConcurrentHashMap<>();
    public static final Map<Long, Integer> retryCounts = new ConcurrentHashMap<>();
    /** Where the moving entries join each slot's waterfall (WaterfallUtil.updateMovingOffsets). */
    public static final Map<Long, Integer> movingOffsets = new ConcurrentHashMap<>();
    /** Feed units blocked after a fill error (WaterfallUtil.handleFeedError). */
    public static final List<String> blockedUnits = new CopyOnWriteArrayList<>();
    /** The cpms of the last shows (AdSelector.recordShowCpm), and how many shows there were. */
    public static final List<Double> showCpmList = new CopyOnWriteArrayList<>();
    public static volatile int showCounter;
    /** Shows in a row at no more than the low cpm (lcpc). */
    public static volatile int lowCpmCount;
    public static volatile boolean isHighValueUser;
    /** A reward ad's reward went out, until the next impression. */
    public static volatile boolean rewardShowing;
    /** The two-step reward mode: rewards are verified with type 2. */
    public static volatile boolean twoStepReward;

    public static AdCache getInstance() {
        return INSTANCE;
    }

    /** Adds a loaded reward ad to the slot's waterfall ads, in cpm order; an ad already there stays once. */
    public static void put(long slotId, UnionRewardVideoAd ad) {
        add(rewardAds, slotId, ad);
    }

    /**
     * computeIfAbsent is atomic on a ConcurrentHashMap, so each slot gets exactly one list. The
     * lock makes the contains, add and sort one step for writers. A null ad is dropped, and
     * duplicates are found by equals.
     */
    private static <T extends UnionAd> void add(Map<Long, List<T>> cache, long slotId, T ad) {
        List<T> ads = cache.computeIfAbsent(slotId, id -> new CopyOnWriteArrayList<>());
        synchronized (ads) {
            if (ad != null && !ads.contains(ad)) {
                ads.add(ad);
                // Highest cpm first, and a cpm that is no number sorts last. The sort is stable,
                // so of two ads with equal cpm the earlier one stays ahead.
                ads.sort(new ComparatorSort());
            }
        }
    }

    /**
     * Runs the waterfall of each slot into the cache: the full-screen, feed and splash bidding
     * slots through FullScreenWaterfallLoader (full-screen ads), the others through
     * WaterfallLoader (reward ads), with as many loaders in parallel as the slot's wfReqCount.
     * rtyCn is the retry the loads count as; cache makes the adapters hand their ads to the
     * waterfall (bidding mode).
     */
    public void preLoadWfVideoAd(int rtyCn, List<Long> slotIds, boolean cache) {
        LiquidAdManager config = AdTool.getAdTool().getAdxManager();
        for (final long slotId : slotIds) {
            List<So> merged = WaterfallUtil.getMergedSoList(slotId);
            // A slot without a merged source list is skipped and gets no loaders.
            if (merged == null) {
                continue;
            }
            List<So> sources = WaterfallUtil.getSosForSlot(slotId, merged);
            // A wfReqCount of 0 or less still runs one loader. A CyclicBarrier needs at least one
            // party and throws otherwise.
            int loaders = Math.max(1, config.getWfReqCount(slotId));
            // A template only: each loader gets its own clone, so loaders never share a slot
            // object.
            UnionAdSlot slot = new UnionAdSlot();
            slot.setSlotId(slotId);
            slot.setRty_cn(rtyCn);
            slot.setReq_count(loaders);
            AdRequest request = new AdRequest();
            request.isBidding = cache;
            // Only the full-screen, feed and splash bidding slot ids take the full-screen path.
            // Every other id, including the reward bidding slot, goes to WaterfallLoader.
            boolean fullScreen = slotId == config.getFullBiddingSlotId() || slotId == config.getFeedBiddingSlotId()
                    || slotId == config.getSplashBiddingSlotId();
            if (fullScreen) {
                request.fullScreenListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onLoad(UnionFullScreenVideoAd ad) {
                        // One listener serves all the slot's loaders, and add keeps an ad that two
                        // of them report only once.
                        add(fullScreenAds, slotId, ad);
                    }
                };
            } else {
                request.rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onLoad(UnionRewardVideoAd ad) {
                        put(slotId, ad);
                    }
                };
            }
            // The barrier trips only when all the loaders of this slot wait on it, so its party
            // count is the loader count.
            CyclicBarrier barrier = new CyclicBarrier(loaders);
            for (int i = 0; i < loaders; i++) {
                try {
                    // Each loader gets its own copy of the slot and its own request from
                    // forLoader. Only the sources, barrier and pool are shared.
                    UnionAdSlot copy = slot.clone();
                    AdRequest own = request.forLoader();
                    AdLoadStrategy loader = fullScreen ? new FullScreenWaterfallLoader(copy, own, sources, barrier, WF_POOL)
                            : new WaterfallLoader(copy, own, sources, barrier, WF_POOL);
                    // The adapters hand ads and failures to the request's strategy; the loaders share the round's counters.
                    own.strategy = loader;
                    // Started only after the strategy is set, so a callback that comes early
                    // during the load still finds its loader.
                    loader.startLoad("");
                } catch (CloneNotSupportedException ignored) {
                }
            }
        }
    }

    /** Runs the slot's feed waterfall (WaterfallUtil.getFeedSoList) into its waterfall feed ads. */
    public void preloadFeedWf(UnionAdSlot slot) {
        final long slotId = slot.getSlotId();
        List<So> merged = WaterfallUtil.getMergedSoList(slotId);
        if (merged == null) {
            return;
        }
        try {
            // The slot is cloned and the feed sources copied, so the adapter never changes the
            // caller's slot or the waterfall's list.
            new FeedAdAdapter(slot.clone(), new ArrayList<>(WaterfallUtil.getFeedSoList(merged, slotId)),
                    new UnionFeedAd.UnionFeedAdListener() {
                        @Override
                        public void onError(int code, String message) {
                        }

                        @Override
                        public void onLoad(List<UnionFeedAd> ads) {
                            // Each ad goes in on its own, so the list is sorted again after every
                            // one.
                            for (UnionFeedAd ad : ads) {
                                add(feedAds, slotId, ad);
                            }
                        }
                    }).startLoad("");
        } catch (CloneNotSupportedException ignored) {
        }
    }

    /** Starts the slot's banner waterfall again with a fresh retry count. */
    public void preloadBannerWf(UnionAdSlot slot) {
        // Cleared before the load starts, so it cannot wipe a count the new run has already set.
        retryCounts.remove(slot.getSlotId());
        BannerPreloader.loadWfAds(slot);
    }

    /** Runs the slot's interstitial waterfall into its waterfall interstitial ads. */
    public void preloadInteractionAdWf(UnionAdSlot slot) {
        final long slotId = slot.getSlotId();
        List<So> merged = WaterfallUtil.getMergedSoList(slotId);
        if (merged == null) {
            return;
        }
        try {
            // Interstitials take the whole merged list, with no per-slot filtering as the feed and
            // reward waterfalls do.
            new InteractionAdAdapter(slot.clone(), new ArrayList<>(merged),
                    new UnionInteractionAd.UnionInteractionAdListener() {
                        @Override
                        public void onError(int code, String message) {
                        }

                        @Override
                        public void onLoad(List<UnionInteractionAd> ads) {
                            for (UnionInteractionAd ad : ads) {
                                add(interactionAds, slotId, ad);
                            }
                        }
                    }).startLoad("");
        } catch (CloneNotSupportedException ignored) {
        }
    }
}
