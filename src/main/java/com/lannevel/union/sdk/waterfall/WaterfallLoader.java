/*
 * Loads a rewarded video by walking a configured list of ad sources in order, taking one entry per
 * attempt, and lines up its outcomes with other loaders through a shared CyclicBarrier. Each
 * callback (start, success, failure, empty list) submits a task that updates the counters in the
 * shared AdRequest and then waits on the barrier. Work that follows the await runs only after
 * every party has arrived. Once the barrier trips, startLoad gives up if any load was counted, a
 * success is reported through the reward listener when enough results are in, and an exhausted
 * list reports an error. Before each attempt the slot is reconfigured from the head entry and the
 * matching network adapter is called.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.NoahAdapter;
import com.lannevel.union.sdk.adapter.OpAdHandler;
import com.lannevel.union.sdk.adapter.SmbAdHandler;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.adapter.UnionAdLoader;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WaterfallLoader implements AdLoadStrategy {
    UnionAdSlot slot;
    AdRequest context;
    Handler mainHandler;
    /**
     * Incremented each time an entry is taken from the list.
     */
    int selectCount = 0;
    private ExecutorService executor;
    /**
     * Shared with the other loaders of the same request; when null, startLoad loads without
     * waiting and onError reports at once.
     */
    CyclicBarrier barrier;
    /**
     * Consumed from the head, one entry per attempt, and also used as the lock that guards that
     * consumption.
     */
    List<AdSetting.Data.As.Wf.So> waterfallList;
    /**
     * Counts the tasks this loader has submitted that reach the barrier; it is touched from
     * executor threads.
     */
    int loadCount;
    /** The pool of the loaders given none: one for all, as each task waiting on a barrier holds a thread. */
    static final ExecutorService POOL = Executors.newCachedThreadPool(new NamedThreadFactory("union_ad"));

    /**
     * A null executor is replaced by the loaders' shared pool, so callers may pass null. Any
     * exception during setup is swallowed and leaves the remaining fields unset.
     */
    public WaterfallLoader(UnionAdSlot slot, AdRequest context,
                           List<AdSetting.Data.As.Wf.So> waterfallList, CyclicBarrier barrier, ExecutorService executor) {
        try {
            this.slot = slot;
            this.context = context;
            mainHandler = new Handler(Looper.getMainLooper());
            this.barrier = barrier;
            this.executor = executor;
            if (executor == null) {
                this.executor = POOL;
            }
            this.waterfallList = waterfallList;
        } catch (Exception e) {

        }
    }


    /**
     * 广告加载开始
     */
    @Override
    public void onStart() {


        try {
            // The shared load count is raised before the task runs, so a startLoad task that
            // passes the barrier afterwards sees a count above zero and stops.
            context.loadCount.incrementAndGet();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadCount++;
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
     * 广告加载失败，继续加载下一个
     *
     * @param errorInfo
     */
    @Override
    public void onFail(String errorInfo) {
        // The failure text becomes loadError for the next attempt, which the gdt branch hands on
        // through context.origin.
        startLoad(errorInfo);
    }

    /**
     * Registers an arrival for an empty waterfall: it counts a failure and waits on the barrier
     * without loading anything, so other parties are not left waiting.
     */
    void tryNextAd() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadCount++;
                            if (context.failCount != null) {
                                context.failCount.incrementAndGet();
                            }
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

    @Override
    public void onAdLoaded(final Object rewardAd) {

        try {
            // The cast happens before any task is submitted, so an object that is not a
            // UnionRewardVideoAd is caught below and reported, and the barrier gets no arrival
            // from this call.
            AdCache.put(slot.getSlotId(), (UnionRewardVideoAd) rewardAd);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadCount++;
                        context.loadCount.incrementAndGet();
                        if (barrier != null) barrier.await();

                        // Example: with req_count 2, one load and one failure give 1 + 1 = 2,
                        // which is at least 2, so onLoad fires. With req_count 3 the same counts
                        // stay silent.
                        if (context.rewardListener != null && context.loadCount.get() + context.failCount.get() >= slot.getReq_count()) {
                            context.rewardListener.onLoad((UnionRewardVideoAd) rewardAd);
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
    public void startLoad(final String loadError) {
        // Without a slot or reward listener, nothing is loaded and no barrier arrival is made.
        if (slot != null && context.rewardListener != null) {


            if (waterfallList != null && waterfallList.size() != 0) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (barrier != null) {
                            try {
                                loadCount++;
                                // Each attempt counts as a failure until an adapter reports
                                // otherwise; the count is reset to zero once an entry is taken.
                                context.failCount.incrementAndGet();
                                barrier.await();
                                // 已有加载成功的广告时不再继续瀑布流
                                if (context.loadCount.get() > 0) {
                                    // The return sits inside the try, so if await throws, for
                                    // example on a broken barrier, the exception is printed and
                                    // the task still goes on to take the next entry.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        String adId;
                        String unitId;
                        // Locking on the shared list keeps reading, configuring and removing the
                        // head entry as one step, so two tasks cannot take the same entry.
                        synchronized (waterfallList) {

                            // Another task may have drained the list since the size check in
                            // startLoad, so an empty list here makes a barrier arrival through
                            // tryNextAd instead of loading.
                            if (waterfallList.size() <= 0) {
                                tryNextAd();
                                return;
                            }
                            adId = waterfallList.get(0).getId();
                            unitId = waterfallList.get(0).getSi();
                            String placementId = waterfallList.get(0).getPi();
                            selectCount++;
                            slot.setAdCount(1);
                            slot.setWf_sort(waterfallList.get(0).getPos() + "");
                            slot.setWf_switch("1");
                            slot.setValid_time(waterfallList.get(0).getVt());
                            slot.setCpm(waterfallList.get(0).getCpm());
                            slot.setPlacementId(placementId);

                            // The rpm is copied only for adx or ctest entries whose rpm is neither
                            // empty nor "0"; other entries leave the slot's rpm as it was.
                            if (("adx".equalsIgnoreCase(adId) || "ctest".equalsIgnoreCase(adId)) && !"0".equals(waterfallList.get(0).getRpm()) && !TextUtils.isEmpty(waterfallList.get(0).getRpm())) {
                                slot.setRpm(waterfallList.get(0).getRpm());
                            }
                            waterfallList.remove(0);
                        }
                        // Runs after the lock is released; setting this shared counter to zero
                        // discards failures counted by other tasks before this attempt.
                        context.failCount.set(0);
                        if (mainHandler == null) {
                            // Recreated here because a failure in the constructor can leave the
                            // handler unset.
                            mainHandler = new Handler(Looper.getMainLooper());
                        }
                        slot.setUnitId(unitId);
                        if ("tt".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                            TtAdHandler.loadRewardVideo(slot, context);
                        } else if ("gdt".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            // Only the gdt branch passes the previous load error through
                            // context.origin.
                            context.origin = loadError;
                            GdtAdapter.loadRewardVideo(slot, context);
                        } else if ("ssp".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            DownloadSourceManager.loadRewardVideo(slot, context);
                        } else if ("ks".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsAdLoader.loadRewardVideoAd(slot, context);
                        } else if ("op".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                            OpAdHandler.loadRewardVideo(slot, context);
                        } else if ("adx".equals(adId) || "ctest".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
                            // Only this branch passes the loader itself as the callback, so the
                            // adx loader reports back through onAdLoaded, onFail or onError; the
                            // other adapters get the AdRequest.
                            UnionAdLoader.loadRewardVideoAds(slot, adId, context.rewardListener, WaterfallLoader.this, context.isBidding);
                        } else if ("noah".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                            NoahAdapter.loadRewardVideoAd(slot, context);
                        } else if ("smb".equals(adId)) {
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                            SmbAdHandler.loadRewardVideo(slot, context);
                        } else {
                            // Any id not matched above, null included, is loaded as tt.
                            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                            TtAdHandler.loadRewardVideo(slot, context);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void loadAd(String adId, String loadError) {
        // 瀑布流按配置顺序加载，不使用指定的广告源
        startLoad(loadError);
    }

    @Override
    public void onBiddingResult(List<String> triggerUrls, UnionRewardVideoAd winAd) {

    }

    /**
     * 判断是否加载完毕
     *
     * @return true 加载完毕，无需再进行下一个尝试
     * false 未加载完毕，需要尝试下一个
     */
    @Override
    public boolean isLoadDone() {
        // No listener means nothing will be loaded, so the caller is told to stop.
        if (slot == null || context.rewardListener == null) {
            //没有设置回调暂不需要加载
            return true;
        }
        if (waterfallList == null || waterfallList.size() == 0) {
            // Each call on an empty list queues another barrier arrival, so repeated calls add
            // repeated failures.
            tryNextAd();
            return true;
        }
        return false;
    }

    /**
     * 加载失败。瀑布流已空时，失败数达到需求个数后通知错误回调
     *
     * @param errorCode 错误码信息
     * @param errorInfo 错误码描述
     * @return true 直接结束，不尝试
     */
    @Override
    public boolean onError(final int errorCode, final String errorInfo) {
        if (slot == null || context.rewardListener == null) {
            //没有设置回调暂不需要加载
            return true;
        }
        if (waterfallList != null && waterfallList.size() != 0) {
            // Entries remain, so the caller should go on to the next one instead of reporting.
            return false;
        }

        if (barrier != null) {
            try {
                executor.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadCount++;
                            context.failCount.incrementAndGet();
                            barrier.await();
                            if (context.rewardListener != null) {
                                // Locking on the barrier lets only one post-barrier task see the
                                // count at or above req_count. That task resets it, so the
                                // listener's onError fires once per round. Example: with req_count
                                // 1, the first task to lock sees 1 ≥ 1, resets to 0 and reports;
                                // later tasks see 0 and stay silent.
                                synchronized (barrier) {
                                    if (context.failCount.get() >= slot.getReq_count()) {
                                        context.failCount.set(0);
                                        context.rewardListener.onError(errorCode, errorInfo);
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
            // Without a barrier there is nothing to wait for, so the error goes straight to the
            // listener.
            context.rewardListener.onError(errorCode, errorInfo);
        }
        return true;
    }

}
