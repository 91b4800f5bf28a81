/*
 * Loads a full-screen ad by walking an ordered list of waterfall sources, one attempt per task on
 * an executor, and reports the outcome through the request's full-screen listener. Each attempt
 * takes the head source under the list's lock, copies its pricing and placement onto the shared
 * slot, and hands slot and request to a network loader chosen by the source's template id and
 * name. Several loaders can share one CyclicBarrier and the request's loadCount and failCount
 * counters. Tasks wait at the barrier so that the success and failure totals can be compared
 * against the slot's request count before the listener is told. A source is dropped, and the rest
 * of the list cleared, when a better price already held elsewhere beats it.
 */
package com.lannevel.union.sdk.waterfall;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.dispatch.AdSelector;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * 自定义瀑布流加载
 */
public final class FullScreenWaterfallLoader implements AdLoadStrategy {

    /**
     * Bumped by every task this class submits; nothing in this class reads it back.
     */
    int requestCount;
    /**
     * Counts how many sources startLoad tasks have taken from the list.
     */
    int sourceIndex = 0;
    AdRequest request;
    UnionAdSlot slot;
    /**
     * Shared with other loaders of the same request; when null, success and error callbacks go
     * straight through without waiting.
     */
    CyclicBarrier barrier;
    /**
     * Runs every task this loader submits, so the barrier waits happen off the caller's thread.
     */
    private ExecutorService executor;
    List<So> sources;//源列表

    /**
     * Any exception while storing the arguments is swallowed, leaving the remaining fields unset.
     */
    public FullScreenWaterfallLoader(UnionAdSlot slot, AdRequest request, List<So> sources, CyclicBarrier barrier,ExecutorService executor) {
        try {
            this.request = request;
            this.slot = slot;
            this.barrier = barrier;
            this.executor = executor;
            // Without a supplied executor, the loaders' shared pool runs this loader's tasks.
            if(executor == null){
                this.executor = WaterfallLoader.POOL;
            }
            this.sources = sources;
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the best reward cpm of any slot id in the bidding buffer, or the best
     * full-screen cpm of the splash bidding slot, exceeds the slot's current cpm. For example,
     * buffer prices 3.0 and 5.5 and a splash price of 4.0 give 5.5, which beats a slot cpm of "5".
     * A negative full bidding slot id disables the check, and any exception, such as an unparsable
     * cpm string, yields false.
     */
    static boolean isBeatenByBidding(UnionAdSlot slot) {
        try {
            if (AdTool.getAdTool().getAdxManager().getFullBiddingSlotId() < 0)
                return false;
            // Starting at zero means a buffer with no positive prices leaves only the splash
            // bidding price to compare.
            double bidPrice = 0d;
            List<Long> buf = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            for (int j = 0; j < buf.size(); j++) {
                double cpm = AdSelector.getBestCpmReward(buf.get(j));
                if (cpm > bidPrice)
                    bidPrice = cpm;
            }
            bidPrice = Math.max(AdSelector.getBestFullScreenCpm(AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId()), bidPrice);
            if (bidPrice > Double.parseDouble(slot.getCpm())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares the best full-screen price already held for this same slot id against the slot's
     * cpm; an unparsable cpm or any other exception gives false.
     */
    static boolean isBeatenBySlotCpm(UnionAdSlot slot) {
        try {
            double cpm = AdSelector.getBestFullScreenCpm(slot.getSlotId());
            if (cpm > Double.parseDouble(slot.getCpm())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Counts this loader as loaded before the task is queued, so the task only has to arrive at
     * the barrier and let the other waiting parties proceed.
     */
    @Override
    public void onStart() {
        try {
            request.loadCount.incrementAndGet();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestCount++;
                        String traceId = slot.getUnitId();
                        long slotId = slot.getSlotId();
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    /**
     * Counts the success and waits at the barrier, if there is one, before deciding whether to
     * deliver the ad.
     */
    @Override
    public void onAdLoaded(Object ad) {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestCount++;
                        String traceId = slot.getUnitId();
                        long slotId = slot.getSlotId();
                        request.loadCount.incrementAndGet();
                        if (barrier != null) barrier.await();
                        if (request.fullScreenListener != null) {
                            // The ad is delivered only once successes plus failures reach the
                            // slot's request count; e.g. with req_count 3, one load and two
                            // failures give 3 and fire onLoad. An ad that is not a full-screen
                            // video ad fails the cast, and the exception is only printed.
                            if (request.loadCount.get() + request.failCount.get() >= slot.getReq_count()) {
                                request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    @Override
    public void loadAd(String unitId, String tag) {

    }

    @Override
    public void onBiddingResult(List<String> dltList, UnionRewardVideoAd ad) {

    }

    /**
     * Queues one attempt at the next source; nothing happens without a slot, a full-screen
     * listener or any sources left.
     */
    @Override
    public void startLoad(String placementId) {
        if (slot == null || request.fullScreenListener == null) return;
        if (sources == null || sources.size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // With a shared barrier, the attempt first registers as a failure and waits for
                // the other parties; if any of them has already loaded, this attempt stops instead
                // of requesting another source.
                if (barrier != null) {
                    try {
                        requestCount++;
                        String traceId = slot.getUnitId();
                        long slotId = slot.getSlotId();
                        request.failCount.incrementAndGet();
                        barrier.await();
                        if (request.loadCount.get() > 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String sourceName;
                String adId;
                String templateId;
                // Picking and removing the head source happens under the shared list's lock so that
                // two tasks never take the same source or see the list half-emptied.
                synchronized (sources) {
                    // Another task can empty the list between the check before submission and this
                    // point, so the empty case is handled here by arriving at the barrier as a
                    // failure.
                    if (sources.size() <= 0) {
                        tryNextLoad();
                        return;
                    }
                    sourceName = sources.get(0).getId();
                    adId = sources.get(0).getSi();
                    String placeId = sources.get(0).getPi();
                    templateId = sources.get(0).getVat();

                    // value is computed per mode but only the counter below is kept
                    int nextIndex;
                    if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {
                        nextIndex = sources.size();
                    } else if (slot.isBiddingSlot()) {
                        nextIndex = sources.size();
                    }else if(slot.isHigh()) {
                        nextIndex = sources.size();
                    } else if (slot.isOtherAD()) {
                        nextIndex = sources.size();
                    } else if ("frw".equalsIgnoreCase(templateId)) {
                        nextIndex = FullScreenWaterfallLoader.this.hashCode();
                    } else {
                        nextIndex = request.loadCount.get();
                    }
                    // The head source's position, validity time, cpm and placement are written
                    // onto the shared slot, which the network loaders below read.
                    sourceIndex++;
                    slot.setAdCount(1);
                    slot.setWf_sort(sources.get(0).getPos() + "");
                    slot.setWf_switch("1");
                    slot.setValid_time(sources.get(0).getVt());
                    slot.setCpm(sources.get(0).getCpm());
                    slot.setPlacementId(placeId);
                    // Only adx and ctest sources carry an rpm onto the slot, and a value of "0" or
                    // an empty one leaves the slot's previous rpm in place.
                    if ("adx".equalsIgnoreCase(sourceName) || "ctest".equalsIgnoreCase(sourceName)) {
                        if (!"0".equals(sources.get(0).getRpm())) {
                            if (!TextUtils.isEmpty(sources.get(0).getRpm())) {
                                slot.setRpm(sources.get(0).getRpm());
                            }
                        }
                    }
                    // The source is removed before the price check, so the cpm being compared is
                    // the one just copied from this source.
                    sources.remove(0);
                    // Full-scene slots are checked against prices held for the same slot, and
                    // other slots against bidding prices. When beaten, the list is cleared, so
                    // onError finds no sources left and goes on to report the cutoff.
                    if (AdTool.getAdTool().getAdxManager().isFullScene(slot.getSlotId())) {
                        if (isBeatenBySlotCpm(slot)) {
                            sources.clear();
                            onError(60007, "瀑布流被更高cpm截断请求");
                            return;
                        }
                    } else if (isBeatenByBidding(slot)) {
                        sources.clear();
                        onError(60007, "瀑布流被更高cpm截断请求");
                        return;
                    }
                }
                // Resets the shared failure count once a source is actually requested, so failures
                // from earlier rounds do not count toward the next threshold.
                request.failCount.set(0);
                // The template id, compared case-insensitively, picks the ad form: "frw" loads a
                // template feed, "srw" a full-screen splash, and anything else a full-screen
                // video. Source names are matched case-sensitively, and any unmatched name falls
                // back to the tt handler.
                if ("frw".equalsIgnoreCase(templateId)) {
                    slot.setUnitId(adId);
                    request.origin = placementId;
                    if ("tt".equals(sourceName)) {
                        TtAdHandler.loadTemplateFeed(slot, request);
                    } else if ("gdt".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdapter.loadExpressNative(slot, request);
                    } else if ("ssp".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        DownloadSourceManager.loadTemplateFeed(slot, request);
                    } else if ("ks".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdLoader.loadTemplateFeedAd(slot, request);
                    } else {
                        TtAdHandler.loadTemplateFeed(slot, request);
                    }
                }else if ("srw".equalsIgnoreCase(templateId)) {
                    slot.setUnitId(adId);
                    request.origin = placementId;
                    if ("tt".equals(sourceName)) {
                        TtAdHandler.loadFullScreenSplash(slot, request);
                    } else if ("gdt".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdapter.loadFullScreenSplash(slot, request);
                    } else if ("ssp".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        DownloadSourceManager.loadFullScreenSplash(slot, request);
                    } else if ("ks".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdLoader.loadFullScreenSplashAd(slot, request);
                    } else if ("smb".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                        SmbAdHandler.loadSplashAd(slot, request);
                    } else {
                        TtAdHandler.loadFullScreenSplash(slot, request);
                    }
                } else {
                    slot.setUnitId(adId);
                    request.origin = placementId;
                    if ("tt".equals(sourceName)) {
                        TtAdHandler.loadFullScreenVideo(slot, request);
                    } else if ("gdt".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdapter.loadFullScreenVideo(slot, request);
                    } else if ("ssp".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        DownloadSourceManager.loadFullScreenVideo(slot, request);
                    } else if ("ks".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdLoader.loadFullScreenVideoAd(slot, request);
                    } else if ("smb".equals(sourceName)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                        SmbAdHandler.loadFullScreenVideo(slot, request);
                    } else {
                        TtAdHandler.loadFullScreenVideo(slot, request);
                    }
                }
            }
        });

    }

    /**
     * Reports done when nothing can load; an empty source list also queues a failure arrival at
     * the barrier so the other parties are not left waiting.
     */
    @Override
    public boolean isLoadDone() {
        if (slot == null || request.fullScreenListener == null) return true;
        if (sources == null || sources.size() == 0) {
            tryNextLoad();
            return true;
        }
        return false;
    }

    @Override
    public void onFail(String reason) {

    }

    /**
     * Registers one failure and one barrier arrival for this loader; without a barrier it does
     * nothing.
     */
    void tryNextLoad() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            requestCount++;
                            String traceId = slot.getUnitId();
                            long slotId = slot.getSlotId();
                            if (request.failCount != null)
                                request.failCount.incrementAndGet();
                            barrier.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                AdEventReporter.reportWfError(e.getMessage());
            }
        }
    }

    /**
     * Returns true at once when there is no slot or listener. Returns false while sources remain,
     * leaving the error unreported; only once the list is empty is a failure recorded and possibly
     * passed to the listener.
     */
    @Override
    public boolean onError(int code, String msg) {
        if (slot == null || request.fullScreenListener == null) return true;
        if (sources == null || sources.size() == 0) {
        } else {
            return false;
        }
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            requestCount++;
                            request.failCount.incrementAndGet();
                            barrier.await();
                            long slotId = slot.getSlotId();
                            String traceId = slot.getUnitId();
                            if (request.fullScreenListener != null) {
                                // Locking the shared barrier makes the check and the reset one
                                // step, so the listener hears the error once per round. For
                                // example, with req_count 2, two exhausted loaders raise failCount
                                // to 2; the first through the lock resets it to 0 and reports, and
                                // the second sees 0 and stays silent.
                                synchronized (barrier) {
                                    if (request.failCount.get() >= slot.getReq_count()) {
                                        request.failCount.set(0);
                                        request.fullScreenListener.onError(code, msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                AdEventReporter.reportWfError(e.getMessage());
            }
        } else {
            request.fullScreenListener.onError(code, msg);
        }

        return true;
    }

}
