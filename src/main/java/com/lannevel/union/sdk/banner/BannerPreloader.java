/*
 * Preloads banner ads into two static caches keyed by slot id: wfAds for waterfall ads and bsoAds
 * for bidding ads. A waterfall load runs on the pool fetched for its slot and takes the first
 * source of the slot's waterfall list. It reports the slot parameters and passes the request to
 * the tt or gdt loader. Its listener clears the AdCache loading flag and calls loadWfAds again, so
 * each result chains another load until the slot's retry count reaches the configured maximum. A
 * bidding load first prunes stale cached bids, then sends one request per bidding entry; each
 * result is appended to the cache and the list is re-sorted.
 */
package com.lannevel.union.sdk.banner;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.Bso;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionBannerAd.UnionBannerAdListener;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.WaterfallUtil;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;
import com.lannevel.union.sdk.waterfall.BannerRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class BannerPreloader extends AdCacheBase {
  //瀑布流预加载队列
  public static Map<Long, List<UnionBannerAd>> wfAds = new ConcurrentHashMap<>();
  //竞价的预加载队列
  public static Map<Long, List<UnionBannerAd>> bsoAds = new ConcurrentHashMap<>();

  /**
   * 加载瀑布流广告
   *
   * @param slot 瀑布流队列的slot
   **/
  public static void loadWfAds(final UnionAdSlot slot) {
    ExecutorServiceFactory.getThreadPool(slot.getSlotId(), 1).submit(new Runnable() {
      @Override
      public void run() {
        try {
          // Work on a clone so the setters below never touch the caller's slot; chained calls pass
          // this mutated clone, which is cloned again.
          final UnionAdSlot adSlot = slot.clone();
          final long slotId = adSlot.getSlotId();

          final List<So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);

          // A waterfall request is made only if the first entry carries a non-empty si value.
          boolean isWfReq = wfList != null && wfList.size() != 0
              && !TextUtils.isEmpty(wfList.get(0).getSi());

          if (!isWfReq) {
            return;
          }
          final Vector<So> wfRes = WaterfallUtil.getSosUpToWfIndex(wfList, slotId);
          //重置index
          AdCache.indexMap.put(slotId, 0);

          // The list must exist before any load, because onLoad calls addAll on it without a null
          // check.
          if (!wfAds.containsKey(slotId)) {
            wfAds.put(slotId, new ArrayList<UnionBannerAd>());
          }

          // 最大可重试的次数
          final int maxCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);
          // Only one request per slot may be in flight; the listener clears this flag before it
          // chains the next load, and so does a load that is not made.
          if (AdCache.loadingFlags.containsKey(slotId)
              && AdCache.loadingFlags.get(slotId) != null
              && AdCache.loadingFlags.get(slotId)) {
            return;
          }
          // 重试次数大于等于最大可重试次数，则不请求了
          if (AdCache.retryCounts.containsKey(slotId) && AdCache.retryCounts.get(slotId) != null
              && AdCache.retryCounts.get(slotId) >= maxCount) {
            return;
          }
          AdCache.loadingFlags.put(slotId, true);

          // The count is raised on every attempt, before the load and whatever its result. With
          // maxCount 2, the stored values run -1, 0, 1, 2, so four loads start and the fifth call
          // stops.
          AdCache.retryCounts.put(slotId,
              !AdCache.retryCounts.containsKey(slotId) ? -1 : (AdCache.retryCounts.get(slotId) + 1));

          final UnionBannerAdListener listener = new UnionBannerAdListener() {
            //填充失败
            @Override
            public void onError(final int code, String message) {
              // The flag is cleared before the chained call; otherwise that call would see an
              // in-flight load and return.
              AdCache.loadingFlags.put(slotId, false);
              //广告加载失败, 继续重试 最大可重试的次数
              loadWfAds(adSlot);
            }

            //填充成功
            @Override
            public void onLoad(List<UnionBannerAd> ad) {
              try {
                AdCache.loadingFlags.put(slotId, false);
                // A null list or a null first ad ends the chain without caching anything.
                if (ad == null || ad.get(0) == null) {
                  return;
                }
                wfAds.get(slotId).addAll(ad);
                Collections.sort(wfAds.get(slotId), new ComparatorSort());
                loadWfAds(adSlot);
              } catch (Exception e) {
              }
            }
          };
          final BannerRequest bannerRequest = new BannerRequest(adSlot, wfRes, listener);
          final AdTypeInfo adTypeInfo;
          // An empty wfRes gives no source to load, so the slot is freed at the check below and no
          // request is sent.
          if (wfRes.size() == 0) {
            adTypeInfo = null;
          } else {
            // Only the first remaining source is used for this request.
            final So first = wfRes.get(0);
            adTypeInfo = new AdTypeInfo();
            adTypeInfo.setUnitId(first.getSi());
            adTypeInfo.setPlacementId(first.getPi());
            adTypeInfo.setSource(first.getId());
            adTypeInfo.setVideoAdType(first.getVat());
            adTypeInfo.setCpm(first.getCpm());
            adTypeInfo.setRpm(first.getRpm());
            adTypeInfo.setWf_sort(first.getPos());
            adTypeInfo.setValid_time(first.getVt());
            adTypeInfo.setSt(first.getSt());
          }
          if (adTypeInfo == null) {
            AdCache.loadingFlags.put(slotId, false);
            return;
          }
          //去除第一个 So
          wfRes.remove(0);
          // Waterfall requests are tagged "1" here; bidding requests are tagged "2".
          adSlot.setWf_switch("1");
          final String curAdSource = adTypeInfo.getSource();
          final String curAdUnitId = adTypeInfo.getUnitId();
          adSlot.setCpm(adTypeInfo.getCpm());
          // The numeric sort position is stored as a string.
          adSlot.setWf_sort(adTypeInfo.getWf_sort() + "");
          adSlot.setValid_time(adTypeInfo.getValid_time());
          adSlot.setUnitId(curAdUnitId);
          //上报slot 广告请求的参数
          AdEventReporter.reportAdSlot(adSlot, curAdSource);
          // Only the tt and gdt sources issue a request; any other source is reported but not
          // loaded, and frees the slot as a load that throws does.
          if ("tt".equalsIgnoreCase(curAdSource)) {
            TtAdHandler.loadBanner(adSlot, listener, bannerRequest, "", true);
          } else if ("gdt".equalsIgnoreCase(curAdSource)) {
            GdtAdapter.loadBanner(adSlot, listener, bannerRequest, "", true);
          } else {
            AdCache.loadingFlags.put(slotId, false);
          }
        } catch (CloneNotSupportedException e) {
          // The clone is the first step, so the loading flag has not been set yet and nothing
          // needs freeing.
          e.printStackTrace();
        } catch (Exception e) {
          // Any later failure frees the slot but does not chain a retry.
          AdCache.loadingFlags.put(slot.getSlotId(), false);
        }
      }
    });
  }

  /**
   * 加载竞价广告
   *
   * @param slot 竞价
   */
  public static void loadBsoAds(final UnionAdSlot slot) {
    if (slot == null) {
      return;
    }
    // 执行竞价预加载
    final List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
    // With no bidding entries, nothing runs, including the pruning of cached bids.
    if (bsoList == null || bsoList.size() <= 0) {
      return;
    }
    final long slotId = slot.getSlotId();
    try {
      if (bsoAds.containsKey(slotId) && bsoAds.get(slotId) != null
          && bsoAds.get(slotId).size() > 0) {
        // 移除状态非就绪或已失效的竞价广告
        for (int i = bsoAds.get(slotId).size() - 1; i >= 0; i--) {
          if (AdSelector.BID_STATUS_READY != bsoAds.get(slotId).get(i).getAdInfo().bidStatus
              || !bsoAds.get(slotId).get(i).isValid()) {
            bsoAds.get(slotId).remove(i);
          }
        }
      }
    } catch (Exception e) {
    }
    for (int i = 0; i < bsoList.size(); i++) {
      final int index = i;
      // Requests run in parallel, one task per bidding entry; unlike the waterfall path, no
      // loading flag or retry count limits them.
      ExecutorServiceFactory.getThreadPool(7).submit(new Runnable() {
        @Override
        public void run() {
          try {
            // Each task clones the slot so that its own unit id and valid time are not overwritten
            // by the other tasks.
            final UnionAdSlot copy = slot.clone();
            final UnionBannerAdListener bidListener = new UnionBannerAdListener() {
              @Override
              public void onError(int code, String s) {
              }

              @Override
              public void onLoad(List<UnionBannerAd> loadedAds) {
                try {
                  if (bsoAds.get(copy.getSlotId()) != null) {
                    bsoAds.get(copy.getSlotId()).addAll(loadedAds);
                  } else {
                    // With no list yet for the slot, the delivered list itself becomes the cache
                    // entry.
                    bsoAds.put(copy.getSlotId(), loadedAds);
                  }

                  Collections.sort(bsoAds.get(copy.getSlotId()), new ComparatorSort());
                } catch (Exception e) {
                }
              }
            };

            copy.setWf_switch("2");
            final String bsoname = bsoList.get(index).getId();
            final String bsoUnitId = bsoList.get(index).getSi();
            copy.setValid_time(bsoList.get(index).getVt());
            copy.setUnitId(bsoUnitId);
            // Marks when this bid fetch began; the waterfall path does not set it.
            copy.setStartFetchTime(System.currentTimeMillis());
            AdEventReporter.reportAdSlot(copy, bsoname);
            if ("tt".equalsIgnoreCase(bsoname)) {
              // Bid requests pass no waterfall request object, since there is no source list to
              // fall back through.
              TtAdHandler.loadBanner(copy, bidListener, null, "", true);
            } else if ("gdt".equalsIgnoreCase(bsoname)) {
              GdtAdapter.loadBanner(copy, bidListener, null, "", true);
            }
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          } catch (Exception e) {
          }
        }
      });
    }
  }
}
