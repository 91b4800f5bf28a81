/*
 * Trims, reorders and filters per-slot ad waterfall lists (So entries) using ads already cached in
 * AdCache and BannerPreloader and settings read from the AdxManager. Several index finders each
 * turn a cached ad's wfSort or cpm into a hit position, and the public getters cut the waterfall
 * up to that position, then apply low-cpm, blocked-unit or moving-retry filters. For moving
 * entries, updateMaxScore derives cpmOffset from shown cpm history, updateMovingOffsets uses it to
 * write each slot's entry in AdCache.movingOffsets, and getMergedSoList reads that entry, so the
 * three only take effect when called in that order. handleFeedError fills AdCache.blockedUnits,
 * which filterBlockedSos later reads. Most methods catch Exception and return whatever default or
 * partial list they hold at that point.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

// 瀑布流工具类
public final class WaterfallUtil {

    // 根据历史cpm计算出的移位偏移量
    public static int cpmOffset = 0;

    // 根据目标广告位id来找到所有请求过的广告位ID的最大命中的瀑布流位置
    private static int findWfIndex(long slotID) {
        // Checks rewardAds, then highestRewardAds, then highestSlotAds, and takes the first ad of
        // the first cache holding one for this slot; the result stays -1 when none does or when
        // parsing fails.
        int ret = -1;
        try {
            int wfReqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotID);
            if (AdCache.rewardAds.size() > 0 && AdCache.rewardAds.containsKey(slotID)
                    && AdCache.rewardAds.get(slotID) != null && AdCache.rewardAds.get(slotID).size() > 0) {
                // With the bidding JD switch on, the position comes from cpm comparison in
                // findBiddingWfIndex instead of the ad's wfSort.
                if (AdTool.getAdTool().getAdxManager().isBiddingJD()) {
                    ret = findBiddingWfIndex(slotID);
                } else {
                    // wfSort must be an integer string; a NumberFormatException is caught below
                    // and leaves ret at -1.
                    ret = Integer.parseInt(AdCache.rewardAds.get(slotID).get(0).getWfSort());
                    // If more ads are cached than the configured request count, the position moves
                    // back by one: wfSort "4", 3 cached ads and wfReqCount 2 give 3.
                    if (AdCache.rewardAds.get(slotID).size() > wfReqCount) {
                        ret = ret - 1;
                    }
                }
            } else if (AdCache.highestRewardAds.size() > 0 && AdCache.highestRewardAds.containsKey(slotID)
                    && AdCache.highestRewardAds.get(slotID) != null && AdCache.highestRewardAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.highestRewardAds.get(slotID).get(0).getWfSort());
                if (AdCache.highestRewardAds.get(slotID).size() > wfReqCount) {
                    ret = ret - 1;
                }
            } else if (AdCache.highestSlotAds.size() > 0 && AdCache.highestSlotAds.containsKey(slotID)
                    && AdCache.highestSlotAds.get(slotID) != null && AdCache.highestSlotAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.highestSlotAds.get(slotID).get(0).getWfSort());
                if (AdCache.highestSlotAds.get(slotID).size() > wfReqCount) {
                    ret = ret - 1;
                }
            }
        } catch (Exception e) {
        }
        Integer.valueOf(ret);
        return ret;
    }

    // 根据填充被屏蔽的情况修改对应瀑布流数据
    private static List<AdSetting.Data.As.Wf.So> filterBlockedSos(List<AdSetting.Data.As.Wf.So> soList, long slotID) {
        // With no blocked units the caller's own list object is returned, not a new list.
        if (AdCache.blockedUnits == null || AdCache.blockedUnits.size() == 0) {
            return soList;
        }
        // For a probability p, a draw at or below p keeps all entries, blocked ones included: p
        // 0.3 with draw 0.2 keeps everything, and draw 0.5 filters. A p of 0 always filters, and a
        // p of 1 or more always keeps all, since nextDouble is below 1.
        double removeErrorFeedProbability = AdTool.getAdTool().getAdxManager().removeErrorFeedProbability(slotID);
        double nextDouble = new Random().nextDouble();
        List<AdSetting.Data.As.Wf.So> sosForSlot = new ArrayList<>();
        Double.valueOf(removeErrorFeedProbability);
        Double.valueOf(nextDouble);
        if (removeErrorFeedProbability != 0.0 && !(nextDouble > removeErrorFeedProbability)) {
            sosForSlot.addAll(soList);
        } else {
            for (AdSetting.Data.As.Wf.So so : soList) {
                // Entries are matched by their si value against the unit ids that addBlockedUnit
                // stored.
                if (!AdCache.blockedUnits.contains(so.getSi())) {
                    sosForSlot.add(so);
                }
            }
        }
        return sosForSlot;
    }

    /**
     * 根据moving配置合并得到广告位瀑布流数据
     */
    public static List<AdSetting.Data.As.Wf.So> getMergedSoList(long slotId) {
        // Null is returned only when the slot has no waterfall config; every other path passes its
        // list through handleWfSoList.
        List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);
        if (soList == null || soList.size() == 0) {
            return null;
        }
        List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();
        if (movingList == null || movingList.size() == 0) {
            return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, soList);
        }
        List<AdSetting.Data.As.Wf.So> movingSos = new ArrayList<>();
        // Gathers this slot's entries from every enabled moving item; disabled or null items add
        // nothing.
        for (AdSetting.Data.As.MovingList movingItem : movingList) {
            if (movingItem == null || !movingItem.isIsmove()) {
                continue;
            }
            movingSos.addAll(getMovingSos(slotId,  movingItem.getId()));
        }
        // Sorting with ComparatorSort puts moving entries in the same order that
        // updateMovingOffsets indexed them in, so a stored offset points at the same entry here.
        Collections.sort(movingSos, new ComparatorSort());
        if (movingSos.isEmpty()) {
            return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, soList);
        }
        // Edits are made on a copy, so soList itself is never changed.
        List<AdSetting.Data.As.Wf.So> mergedList = new ArrayList<>(soList);
        int showCount = AdTool.getAdTool().getAdxManager().getShowCount();
        try {
            // Until showCounter reaches the configured showCount, moving entries are not merged;
            // updateMovingOffsets uses the same guard.
            if (AdCache.showCounter < showCount) {
                return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, mergedList);
            } 
            // A missing or negative offset means updateMovingOffsets found no moving entries or no
            // cpm history for this slot, since it writes -1 before computing.
            if (AdCache.movingOffsets == null
                    || AdCache.movingOffsets.get(slotId) == null
                    || AdCache.movingOffsets.get(slotId).intValue() < 0) {
                return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, mergedList);
            }
            Long.valueOf(slotId);
            AdCache.movingOffsets.toString();
            Integer.valueOf(AdCache.showCounter);
            // Base entries whose id equals a moving entry's id, ignoring case, are removed first
            // so the later append does not list an id twice.
            for (AdSetting.Data.As.Wf.So wfSo : soList) {
                for (AdSetting.Data.As.Wf.So movingSo : movingSos) {
                    if (movingSo.getId().equalsIgnoreCase(wfSo.getId())) {
                        mergedList.remove(wfSo);
                    }
                }
            }
            // Moving entries from the offset onward are appended: with 5 moving entries and offset
            // 2, entries 2, 3 and 4 are added.
            int movingIndex = 0; 
            if (AdCache.movingOffsets.get(slotId).intValue() > 0) {
                movingIndex = AdCache.movingOffsets.get(slotId).intValue();
            }
            Long.valueOf(slotId);
            Integer.valueOf(movingIndex);
            mergedList.addAll(movingSos.subList(movingIndex, movingSos.size()));
            // Re-sorting places the appended moving entries among the base entries by
            // ComparatorSort order.
            Collections.sort(mergedList, new ComparatorSort());
        } catch (Exception e) {
            Long.valueOf(slotId);
            e.getMessage();
        }
        return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, mergedList);
    } 

    // 根据需求计算信息流的瀑布流
    public static List<AdSetting.Data.As.Wf.So> getFeedSoList(List<AdSetting.Data.As.Wf.So> soList, long slotID) {
        // The threshold is the highest cpm across slots from AdSelector, and maxCachedCpm is the
        // highest cached cpm for this slot alone.
        List<AdSetting.Data.As.Wf.FdWf> feedWfJdInfoList = AdTool.getAdTool().getAdxManager().getFeedWfJdInfo(slotID);
        double cpmThresholdForWf = AdSelector.getMaxCpmAcrossSlots();
        double maxCachedCpm = AdSelector.getMaxCachedCpm(slotID);
        Long.valueOf(slotID);
        Double.valueOf(cpmThresholdForWf);
        Double.valueOf(maxCachedCpm);
        Integer.valueOf(soList.size());
        // Without feed waterfall config, or when neither cpm is positive, the cut is based on
        // cached feed ads through getCacheSos instead of on cpm.
        if (feedWfJdInfoList == null || feedWfJdInfoList.isEmpty() || (cpmThresholdForWf <= 0.0 && maxCachedCpm <= 0.0)) {
            return getCacheSos(soList, slotID);
        }
        List<AdSetting.Data.As.Wf.So> soFeedList = new ArrayList<>(soList);
        double rewardFactor = AdTool.getAdTool().getAdxManager().getFeedRewardMultiple(slotID);
        try {
            // endIndex is the last entry whose cpm times the reward factor fits under the
            // cross-slot threshold, and startIndex is a few entries above the slot's own cached
            // cpm.
            int endIndex = findFloorIndex(soList, cpmThresholdForWf, rewardFactor);
            int startIndex = findCpmIndex(soList, maxCachedCpm);
            Long.valueOf(slotID);
            Integer.valueOf(startIndex);
            Integer.valueOf(endIndex);
            // The range is inclusive: start 1 and end 3 keep entries 1, 2 and 3 before blocked
            // units are filtered.
            if (startIndex <= endIndex) {
                soFeedList = soFeedList.subList(startIndex, endIndex + 1);
                return filterBlockedSos(soFeedList, slotID);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // A start after the end, or any exception, yields an empty list rather than the full
        // waterfall.
        return new ArrayList<>();
    }

    // 根据目标广告位ID来获取广告位ID的瀑布流广告
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> getSosUpToIndex(long slotID,
                                                                               List<AdSetting.Data.As.Wf.So> soList) {
        // A fresh list is returned on every call, so callers may keep or change it.
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = new CopyOnWriteArrayList<>();
        try {
            // findWfSortIndex applies the same cache order and request-count rules as findWfIndex.
            int wfIndex = findWfSortIndex(slotID);
            Integer.valueOf(wfIndex);
            if (wfIndex >= 0) {
                // The position becomes an entry count capped at the list size: index 2 with 10
                // entries keeps 3, and index 9 or more keeps all 10.
                if (wfIndex + 1 >= soList.size()) {
                    wfIndex = soList.size();
                } else {
                    wfIndex += 1;
                }
                for (int i = 0; i < wfIndex; i++) {
                    // After lowCpmCount reaches a positive lcn count, only entries with cpm at or
                    // below lrqc are kept; a count of 0 or less disables this filter.
                    if (AdCache.lowCpmCount >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        // A cpm that fails to parse jumps to the catch, so only entries collected
                        // before it are returned.
                        if (Double.parseDouble(soList.get(i).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            Long.valueOf(slotID);
                            soList.get(i).getCpm();
                            wfList.add(soList.get(i));    
                        }
                    } else {
                        wfList.add(soList.get(i));
                    }
                }
            } else {
                // With no hit position the whole waterfall is scanned under the same low-cpm rule.
                for (int i = 0; i < soList.size(); i++) {
                    if (AdCache.lowCpmCount >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(soList.get(i).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            Long.valueOf(slotID);
                            soList.get(i).getCpm();
                            wfList.add(soList.get(i));    
                        }
                    } else {
                        wfList.add(soList.get(i));
                    }
                }
            }
            Long.valueOf(slotID);
            Integer.valueOf(wfList.size());
        } catch (Exception e) {
            e.getMessage();
        }
        return wfList;
    }

    // 计算各广告位的moving移位位置
    public static void updateMovingOffsets(List<Long> slotIdList) {
        // A null list throws here and is swallowed by the catch, so no offsets change.
        try {
            if (slotIdList.size() == 0) {
                return;
            }
            int showCount = AdTool.getAdTool().getAdxManager().getShowCount();
            // Offsets stay untouched until showCounter reaches showCount, the same gate
            // getMergedSoList checks.
            if (AdCache.showCounter < showCount) {
                return;
            }
            List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();
            if (movingList == null || movingList.isEmpty()) {
                return;
            }
            List<AdSetting.Data.As.Wf.So> movingSos = new ArrayList<>();
            List<Double> cpmHistList = new ArrayList<>();
            // Copying the shared history before sorting keeps the order of AdCache.showCpmList
            // unchanged.
            cpmHistList.addAll(AdCache.showCpmList);
            for (Long slotId : slotIdList) {
                // Each slot is first set to -1, so a slot with no moving entries or an empty
                // history ends up marked as not merged.
                AdCache.movingOffsets.put(slotId, -1);
                movingSos.clear();
                Long.valueOf(slotId);
                Integer.valueOf(AdCache.showCounter);
                for (AdSetting.Data.As.MovingList movingItem : movingList) {
                    if (movingItem == null || !movingItem.isIsmove()) {
                        continue;
                    }
                    movingSos.addAll(getMovingSos(slotId, movingItem.getId()));
                }
                if (movingSos.size() > 0 && cpmHistList.size() > 0) {
                    Collections.sort(movingSos, new ComparatorSort());
                    Collections.sort(cpmHistList);
                    // After the ascending sort the last element is the highest cpm shown so far.
                    double cpmVal = cpmHistList.get(cpmHistList.size() - 1).doubleValue();
                    Long.valueOf(slotId);
                    Double.valueOf(cpmVal);

                    int movingIndex = -1; // 移位指针
                    int lastPosition = movingSos.size() - 1; 
                    // With moving cpms [10, 8, 5]: a value of 8 matches at index 1; 9 is first
                    // above entry 1, so it steps back to index 0; 12 is above entry 0 and clamps
                    // to 0; and 3 matches nothing, so it falls through to the last index, 2.
                    for (int pos = 0; pos < movingSos.size(); pos++) {
                        if (cpmVal == Double.parseDouble(movingSos.get(pos).getCpm())) {
                            movingIndex = pos; 
                            break;
                        } else if (cpmVal > Double.parseDouble(movingSos.get(pos).getCpm())) {
                            pos = pos - 1; 
                            if (pos < 0) {
                                movingIndex = 0; 
                            } else {
                                movingIndex = pos;
                            }
                            break;
                        }
                    }

                    if (movingIndex < 0) {
                        movingIndex = lastPosition;
                    }

                    Long.valueOf(slotId);
                    Integer.valueOf(movingIndex);
                    Integer.valueOf(cpmOffset);

                    // cpmOffset pulls the start toward the front, floored at 0: index 2 with
                    // offset 3 stores 0.
                    AdCache.movingOffsets.put(slotId, Math.max(movingIndex - cpmOffset, 0));  // 移位指针减去偏移量
                    Long.valueOf(slotId);
                    AdCache.movingOffsets.toString();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // 找到瀑布流中第一个cpm不高于已缓存广告最高cpm的位置
    private static int findBiddingWfIndex(long slotID) {
        try {
            // A null waterfall throws at size() and ends in the outer catch, which returns -1.
            List<AdSetting.Data.As.Wf.So> soList = AdTool.getAdTool().getAdxManager().getWfSoList(slotID);
            try {
                List<UnionRewardVideoAd> cachedAds = new ArrayList<>();
                // Candidates are the slot's first reward ad and, when a bidding candidate exists,
                // the first ad of biddingRewardAds, or failing that of newBiddingRewardAds.
                if (AdSelector.hasValidRewardAdForSlot(slotID)) {
                    cachedAds.add(AdCache.rewardAds.get(slotID).get(0));
                }
                if (AdSelector.hasBiddingCandidate(slotID)) {
                    if (AdCache.biddingRewardAds.containsKey(slotID)
                            && AdCache.biddingRewardAds.get(slotID).size() > 0) {
                        cachedAds.add(AdCache.biddingRewardAds.get(slotID).get(0));
                    } else if (AdCache.newBiddingRewardAds.containsKey(slotID)
                            && AdCache.newBiddingRewardAds.get(slotID).size() > 0) {
                        cachedAds.add(AdCache.newBiddingRewardAds.get(slotID).get(0));
                    }
                }
                Collections.sort(cachedAds, new ComparatorSort());
                // Returns the first entry not above the leading cached cpm: with a waterfall [30,
                // 20, 10] and a cached cpm of 25 the result is 1.
                for (int i = 0; i < soList.size(); i++) {
                    // cachedAds.get(0) is the first ad after ComparatorSort; if neither the
                    // reward nor the JD branch added anything, get(0) throws, the inner catch
                    // swallows it and the method returns -1.
                    if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(cachedAds.get(0).getCpm())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Exception e) {
        }
        // -1 also covers the case where every waterfall entry is priced above the cached ad.
        return -1;
    }

    // 找到竞价广告位的瀑布流命中位置, 找不到时取最后一条
    private static int findBiddingCpmIndex(List<AdSetting.Data.As.Wf.So> soList) {
        // Starting at the last index means an empty cache or no cpm match keeps the whole
        // waterfall; an empty soList gives -1.
        int wfCpmIndex = soList.size() - 1;
        try {
            List<UnionRewardVideoAd> cachedAds = new ArrayList<>();
            // The bidding slot's own reward ad is included before the buffered slots are scanned.
            if (AdSelector.hasValidBiddingRewardAd()) {
                cachedAds.add(AdCache.rewardAds.get(AdTool.getAdTool().getAdxManager().getBiddingSlotId()).get(0));
            }
            // 收集各缓冲广告位的已缓存广告, 用其最高cpm找到瀑布流命中位置
            List<Long> slotBuffList = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            boolean isBiddingJD = AdTool.getAdTool().getAdxManager().isBiddingJD();
            for (int i = 0; i < slotBuffList.size(); i++) {
                if (AdSelector.hasValidRewardAdForSlot(slotBuffList.get(i))) {
                    cachedAds.add(AdCache.rewardAds.get(slotBuffList.get(i)).get(0));
                }
                // Bidding-cache ads are considered only while the JD bidding switch is on, whereas
                // reward ads always count.
                if (isBiddingJD && AdSelector.hasBiddingCandidate(slotBuffList.get(i))) {
                    if (AdCache.biddingRewardAds.containsKey(slotBuffList.get(i))
                            && AdCache.biddingRewardAds.get(slotBuffList.get(i)).size() > 0) {
                        cachedAds.add(AdCache.biddingRewardAds.get(slotBuffList.get(i)).get(0));
                    } else if (AdCache.newBiddingRewardAds.containsKey(slotBuffList.get(i))
                            && AdCache.newBiddingRewardAds.get(slotBuffList.get(i)).size() > 0) {
                        cachedAds.add(AdCache.newBiddingRewardAds.get(slotBuffList.get(i)).get(0));
                    }
                }
            }
            // Comparison uses only the first ad after ComparatorSort, not every cached ad.
            Collections.sort(cachedAds, new ComparatorSort());
            for (int i = 0; i < soList.size(); i++) {
                // An empty cachedAds list throws here; the catch keeps wfCpmIndex at the last
                // position, so the whole waterfall is used.
                if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(cachedAds.get(0).getCpm())) {
                    wfCpmIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        Integer.valueOf(wfCpmIndex);
        return wfCpmIndex;
    }

    private static Vector<AdSetting.Data.As.Wf.So> getCacheSos(List<AdSetting.Data.As.Wf.So> soList, long slotID) {
        // Vector is returned here, while the slot getters return CopyOnWriteArrayList.
        Vector<AdSetting.Data.As.Wf.So> wfList = new Vector<>();
        try {
            // findCacheWfIndex gives -2 when this slot has no cached feed ad.
            int wfIndex = findCacheWfIndex(slotID);
            Integer.valueOf(soList.size());
            Integer.valueOf(wfIndex);
            // -2 or a position past the end keeps the whole list, -1 keeps nothing, and position 2
            // keeps the first 3 entries.
            if (wfIndex + 1 > soList.size() || wfIndex < -1) {
                wfIndex = soList.size() - 1;
            }
            for (int i = 0; i < wfIndex + 1; i++) {
                wfList.add(soList.get(i));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return wfList;
    }

    // 根据广告位的瀑布流命中位置截取并过滤瀑布流数据
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> getSosForSlot(long slotID,
                                                                              List<AdSetting.Data.As.Wf.So> soList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = new CopyOnWriteArrayList<>();
        try {
            // A result of -1 becomes a count of 0 below and therefore means the whole waterfall,
            // while a result of 0 keeps only the first entry.
            int wfMaxIndex = findWfIndex(slotID);
            wfMaxIndex += 1; // 命中位置转为截取数量
            if (wfMaxIndex >= soList.size()) {
                wfMaxIndex = soList.size();
            }
            if (wfMaxIndex == 0) {
                wfMaxIndex = soList.size(); // 没有命中位置时取整个瀑布流
            }
            // The cut list also drops moving entries whose retry limit is exceeded for this slot.
            wfList.addAll(getMovingFilteredSos(slotID, soList, wfMaxIndex));
            Integer.valueOf(wfMaxIndex);
        } catch (Exception e) {
            Long.valueOf(slotID);
            e.getMessage();
        }
        Long.valueOf(slotID);
        wfList.toString();
        return wfList;
    }

    // 根据缓存广告找到目标广告位的瀑布流命中位置
    public static int findWfSortIndex(long slotID) {
        // Public form of the same lookup as findWfIndex, used by getSosUpToIndex.
        int ret = -1;
        try {
            int wfReqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotID);
            if (AdCache.rewardAds.size() > 0 && AdCache.rewardAds.containsKey(slotID)
                    && AdCache.rewardAds.get(slotID) != null && AdCache.rewardAds.get(slotID).size() > 0) {
                if (AdTool.getAdTool().getAdxManager().isBiddingJD()) {
                    ret = findBiddingWfIndex(slotID);
                } else {
                    ret = Integer.parseInt(AdCache.rewardAds.get(slotID).get(0).getWfSort());
                    if (AdCache.rewardAds.get(slotID).size() > wfReqCount) {
                        ret = ret - 1;
                    }
                }
            } else if (AdCache.highestRewardAds.size() > 0 && AdCache.highestRewardAds.containsKey(slotID)
                    && AdCache.highestRewardAds.get(slotID) != null && AdCache.highestRewardAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.highestRewardAds.get(slotID).get(0).getWfSort());
                if (AdCache.highestRewardAds.get(slotID).size() > wfReqCount) {
                    ret = ret - 1;
                }
            } else if (AdCache.highestSlotAds.size() > 0 && AdCache.highestSlotAds.containsKey(slotID)
                    && AdCache.highestSlotAds.get(slotID) != null && AdCache.highestSlotAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.highestSlotAds.get(slotID).get(0).getWfSort());
                if (AdCache.highestSlotAds.get(slotID).size() > wfReqCount) {
                    ret = ret - 1;
                }
            }
        } catch (Exception e) {
        }
        Integer.valueOf(ret);
        return ret;
    }

    // 根据cpm值计算瀑布流的起始位置
    private static int findCpmIndex(List<AdSetting.Data.As.Wf.So> soList, double cpmThresholdForWf) {
        // soList must be non-empty; these two parses sit outside the try, so their exceptions
        // reach getFeedSoList's catch.
        int startIndex = 0;
        double firstCpm = Double.parseDouble(soList.get(0).getCpm());
        double lastCpm = Double.parseDouble(soList.get(soList.size() - 1).getCpm());
        try {
            for (int i = 0; i < soList.size(); i++) {
                double cpmVal = Double.parseDouble(soList.get(i).getCpm());
                // The first and last bounds are tested on the first iteration, so only an in-range
                // value reaches the per-entry checks.
                if (cpmThresholdForWf < lastCpm) {
                    startIndex = Math.max(soList.size() - 3, 0);
                    break;
                } else if (cpmThresholdForWf > firstCpm) {
                    startIndex = 0;
                    break;
                } else if (cpmThresholdForWf == cpmVal) {
                    startIndex = Math.max(i - 2, 0);
                    break;
                } else if (cpmThresholdForWf > cpmVal) {
                    startIndex = Math.max(i - 3, 0); 
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return startIndex;
    }

    // 找到cpm乘以倍数后不超过阈值的瀑布流结束位置
    private static int findFloorIndex(List<AdSetting.Data.As.Wf.So> soList, double cpmThresholdForWf, double rewardFactor) {
        // The default of the last index is also the result when the threshold is not positive or
        // no entry fits.
        int endIndex = soList.size() - 1;
        try {
            double preCpmVal = -1;
            for (int i = 0; i < soList.size(); i++) {
                double cpmVal = Double.parseDouble(soList.get(i).getCpm());
                Double.valueOf(cpmVal);
                Integer.valueOf(i);
                Double.valueOf(cpmThresholdForWf);
                Double.valueOf(cpmVal * rewardFactor);
                Boolean.valueOf(cpmVal * rewardFactor <= cpmThresholdForWf);
                // Entries whose scaled cpm exceeds the threshold are skipped rather than ending
                // the scan.
                if (!(cpmThresholdForWf > 0
                    && cpmVal * rewardFactor <= cpmThresholdForWf)) {
                    continue;
                }
                // The first fitting entry fixes preCpmVal, and only equal cpms extend the end.
                // With [50, 40, 30, 30, 20], threshold 60 and factor 2, entries 2 and 3 fit at 60,
                // then 20 differs and stops the scan, giving 3.
                if (cpmVal == preCpmVal || preCpmVal == -1) {
                    preCpmVal = cpmVal;
                    endIndex = i;
                } else if (cpmVal != preCpmVal) {
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        Integer.valueOf(endIndex);
        return endIndex;
    }

    // 查找对应广告位在指定moving配置下的瀑布流数据
    private static List<AdSetting.Data.As.Wf.So> getMovingSos(long slotId, String movingId) {
        // The map is keyed by moving id, then by slot id, down to that slot's entries.
        Map<String, Map<Long, List<AdSetting.Data.As.Wf.So>>> movingMap = AdTool.getAdTool().getAdxManager().getMovingWfSoList(slotId);

        List<AdSetting.Data.As.Wf.So> movingSos = new ArrayList<>();
        if (movingMap == null) {
            return movingSos;
        }
        try {
            if (movingMap.size() <= 0 || !movingMap.containsKey(movingId)) {
                return movingSos;
            }
            Map<Long, List<AdSetting.Data.As.Wf.So>> moving = movingMap.get(movingId);
            if (moving == null || moving.size() <= 0) {
                return movingSos;
            }
            // Non-positive slot ids never match, and any miss returns an empty list rather than
            // null.
            if (slotId <= 0 || !moving.containsKey(slotId)) {
                return movingSos;
            }
            // Entries are copied into a new list, so callers can sort or clear it without touching
            // the config map.
            movingSos.addAll(moving.get(slotId));
        } catch (Exception e) {
            Long.valueOf(slotId);
            e.getMessage();
        }
        
        return movingSos;
    }

    // 获取过滤后的瀑布流数据
    private static List<AdSetting.Data.As.Wf.So> getMovingFilteredSos(long slotId, List<AdSetting.Data.As.Wf.So> soList, int wfMaxIndex) {
        List<AdSetting.Data.As.Wf.So> adLists = new ArrayList<>();
        try {
            List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();
            Long.valueOf(slotId);
            Integer.valueOf(wfMaxIndex);
            Integer.valueOf(soList.size());
            // The first wfMaxIndex entries are taken as a view of soList, capped at its size.
            List<AdSetting.Data.As.Wf.So> soListMaxIndex = soList.subList(0, Math.min(wfMaxIndex, soList.size()));
            if (soList == null || soList.size() == 0) {
                return adLists;
            }
            if (movingList == null || movingList.isEmpty()) {
                adLists.addAll(soListMaxIndex);
                return adLists; 
            }
            Long.valueOf(slotId);
            AdCache.retryCounts.toString();
            // 添加所有广告先
            adLists.addAll(soListMaxIndex);
            // 超过重试次数的moving广告从列表中移除
            for (AdSetting.Data.As.MovingList movingItem : movingList) {
                Long.valueOf(slotId);
                movingItem.getId();
                Integer.valueOf(movingItem.getRty());
                // Once the slot's retry count passes an item's rty, entries with that moving id,
                // ignoring case, are dropped: rty 2 with 3 retries removes them, while 2 retries
                // keeps them.
                if (AdCache.retryCounts.containsKey(slotId) 
                        && AdCache.retryCounts.get(slotId) != null
                        && AdCache.retryCounts.get(slotId).intValue() > movingItem.getRty()) {
                    for (AdSetting.Data.As.Wf.So wfSo : soListMaxIndex) {
                        if (wfSo.getId().equalsIgnoreCase(movingItem.getId())) {
                            adLists.remove(wfSo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Long.valueOf(slotId);
            e.getMessage();
        }
        return adLists;
    }

    public static Vector<AdSetting.Data.As.Wf.So> getSosUpToWfIndex(List<AdSetting.Data.As.Wf.So> soList,
                                                                    long slotID) {
        // The hit position comes from BannerPreloader.wfAds instead of the reward caches.
        Vector<AdSetting.Data.As.Wf.So> wfList = new Vector<>();
        try {
            int startIndex = findCacheSortIndex(slotID);
            Integer.valueOf(startIndex);
            // Unlike getCacheSos, -1 here keeps the whole list; position 3 keeps the first 4
            // entries.
            if (startIndex + 1 > soList.size() || startIndex < 0) {
                startIndex = soList.size() - 1;
            }
            for (int i = 0; i < startIndex + 1; i++) {
                wfList.add(soList.get(i));
            }
            Long.valueOf(slotID);
            Integer.valueOf(wfList.size());
        } catch (Exception e) {
            e.getMessage();
        }
        return wfList;
    }

    // 根据目标广告位ID来获取广告位ID的瀑布流广告
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> getSosByCacheIndex(long slotID,
                                                                                   List<AdSetting.Data.As.Wf.So> soList) {
        // findBasicWfIndex uses wfSort as is, without the request-count step back.
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = new CopyOnWriteArrayList<>();
        try {
            int wfIndex = findBasicWfIndex(slotID);
            if (wfIndex >= 0) {
                // The position becomes an entry count capped at the list size, as in
                // getSosUpToIndex.
                if (wfIndex + 1 > soList.size()) {
                    wfIndex = soList.size();
                } else {
                    wfIndex += 1; 
                }
                for (int i = 0; i < wfIndex; i++) {
                    if (AdCache.lowCpmCount >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(soList.get(i).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            Long.valueOf(slotID);
                            soList.get(i).getCpm();
                            wfList.add(soList.get(i));    
                        }
                    } else {
                        wfList.add(soList.get(i));
                    }
                }
            } else {
                for (int i = 0; i < soList.size(); i++) {
                    if (AdCache.lowCpmCount >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(soList.get(i).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            Long.valueOf(slotID);
                            soList.get(i).getCpm();
                            wfList.add(soList.get(i));    
                        }
                    } else {
                        wfList.add(soList.get(i));
                    }
                }
            }
            Integer.valueOf(wfIndex);
            Integer.valueOf(wfList.size());
        } catch (Exception e) {
            e.getMessage();
        }
        return wfList;
    }

    // 获取竞价广告位命中位置之前的瀑布流数据
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> getBiddingSos(List<AdSetting.Data.As.Wf.So> soList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = new CopyOnWriteArrayList<>();
        try {
            // The bidding slot id is used only to look up retry counts for moving filtering.
            long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            int cpmIndex = findBiddingCpmIndex(soList);
            Integer.valueOf(cpmIndex);
            // Only an empty waterfall gives a negative index, which returns an empty list.
            if (cpmIndex < 0) {
                return wfList;
            }
            // The index is capped at the last entry and then turned into a count: index 2 keeps 3
            // entries.
            if (cpmIndex + 1 >= soList.size()) {
                cpmIndex = soList.size() - 1;
            }
            cpmIndex += 1;
            wfList.addAll(getMovingFilteredSos(slotId, soList, cpmIndex));
            Long.valueOf(slotId);
            Integer.valueOf(wfList.size());
        } catch (Exception e) {
            e.getMessage();
        }
        wfList.toString();
        return wfList;
    }

    public static void updateMaxScore() {
        try {
            // maxScore caps the offset computed below.
            int showCount = AdTool.getAdTool().getAdxManager().getShowCount();
            int maxScore = AdTool.getAdTool().getAdxManager().getMaxScore();

            List<Double> cpmList = new ArrayList<>();
            if (AdCache.showCpmList != null && AdCache.showCpmList.size() > 0) {
                cpmList.addAll(AdCache.showCpmList);
            }

            Integer.valueOf(AdCache.showCounter);
            // cpmOffset keeps its previous value until there is history and showCounter reaches
            // showCount.
            if (cpmList.size() > 0 && AdCache.showCounter >= showCount) {
                Collections.sort(cpmList);

                double min = cpmList.get(0);
                double max = cpmList.get(cpmList.size() - 1);
                Double.valueOf(max);
                Double.valueOf(min);

                double avg = 0;
                for (double value: cpmList) {
                    avg += value;
                }
                avg = avg / cpmList.size();
                // The offset shrinks as shown cpms spread out: for [10, 20, 30] the average is 20
                // and the widest gap is 10, so 20/11 truncates to 1, then it is capped by
                // maxScore.
                double spreadFactor = 1 / (Math.max(max - avg, avg - min) + 1);
                int cpmOffset1 = (int)(spreadFactor * avg);
                cpmOffset1 = Math.min(maxScore, cpmOffset1);
                cpmOffset = cpmOffset1;
                // Negative results, from a negative average or a negative maxScore, are floored at
                // 0.
                if (cpmOffset <= 0) {
                    cpmOffset = 0;
                }
                Integer.valueOf(cpmOffset);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // 填充瀑布流错误时的 处理 可根据error code 进行不同的屏蔽
    public static void handleFeedError(UnionAdSlot adSlot, int errCode, String errMsg, String tag) {
        // adSlot must be non-null; nothing below catches a failure here.
        long slotId = adSlot.getSlotId();
        String wfSwitch = adSlot.getWf_switch();
        String unitId = adSlot.getUnitId();
        Long.valueOf(slotId);
        Integer.valueOf(errCode);
        // Errors are handled only while the slot's waterfall switch is "1".
        if (!"1".equals(wfSwitch)) { // 瀑布流关闭
            return;
        }
        // The error code's decimal text must appear in the configured er_cd for the tag and slot.
        AdSetting.Data.As.Wf.FdWf.Fder fder = AdTool.getAdTool().getAdxManager().getFeedError(tag, slotId);
        if (fder == null 
                || fder.getEr_cd() == null
                || !fder.getEr_cd().contains(String.valueOf(errCode))) {
            return;
        }
        try {
            // For "tt" the unit is blocked only when errMsg contains one of the configured
            // messages; for "gdt" a matching code alone blocks it, and other tags block nothing.
            if ("tt".equals(tag) && fder.getEr_msg() != null) {         
                for (String checkMsg : fder.getEr_msg()) {
                    if (errMsg.contains(checkMsg)) {
                        addBlockedUnit(unitId);
                    }
                }
            } else if ("gdt".equals(tag)) {
                addBlockedUnit(unitId);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // 添加单个瀑布流广告的填充错误屏蔽处理
    private static void addBlockedUnit(String unitId) {
        // Keeps each unit id once in the shared blocked list read by filterBlockedSos.
        if (!AdCache.blockedUnits.contains(unitId)) {
            AdCache.blockedUnits.add(unitId);
        }
    }

    // 根据缓存池中的广告找到对应广告位的瀑布流命中位置
    private static int findCacheSortIndex(long slotID) {
        // The count check here uses at-or-above: wfSort 5 with 3 ads cached and cacheSize 3 gives
        // 4.
        int ret = -1;
        try {
            int cacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slotID);
            if (BannerPreloader.wfAds.size() > 0 && BannerPreloader.wfAds.containsKey(slotID)
                && BannerPreloader.wfAds.get(slotID) != null && BannerPreloader.wfAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(BannerPreloader.wfAds.get(slotID).get(0).getWfSort());
                if (BannerPreloader.wfAds.get(slotID).size() >= cacheSize) {
                    ret = ret - 1; 
                }
            }
        } catch (Exception e) {

        }
        Integer.valueOf(ret);
        return ret;
    }

    // 可以取到对应广告位缓存在内存里面的广告的最大的命中瀑布流位置
    private static int findCacheWfIndex(long slotID) {
        int ret = -2; // -2 表示没有缓存广告, 调用方取整个瀑布流
        try {
            int cacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slotID);
            if (AdCache.feedAds.size() > 0 && AdCache.feedAds.containsKey(slotID)
                    && AdCache.feedAds.get(slotID) != null
                    && AdCache.feedAds.get(slotID).size() > 0) {
                // Steps back by one only when more feed ads are cached than cacheSize: wfSort 6, 4
                // ads and cacheSize 3 give 5.
                ret = Integer.parseInt(AdCache.feedAds.get(slotID).get(0).getWfSort());
                if (AdCache.feedAds.get(slotID).size() > cacheSize) {
                    ret = ret - 1;
                }
            }
        } catch (Exception e) {

        }
        Integer.valueOf(ret);
        return ret;
    }

    // 根据目标广告位ID来找到所有请求过的广告位ID的最大命中的瀑布流位置
    private static int findBasicWfIndex(long slotID) {
        // Only rewardAds and highestRewardAds are consulted, and wfSort is returned without any
        // adjustment.
        int ret = -1;
        try {
            AdTool.getAdTool().getAdxManager().getCacheSize(slotID);
            if (AdCache.rewardAds.size() > 0 && AdCache.rewardAds.containsKey(slotID)
                    && AdCache.rewardAds.get(slotID) != null && AdCache.rewardAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.rewardAds.get(slotID).get(0).getWfSort());
            } else if (AdCache.highestRewardAds.size() > 0 && AdCache.highestRewardAds.containsKey(slotID)
                    && AdCache.highestRewardAds.get(slotID) != null && AdCache.highestRewardAds.get(slotID).size() > 0) {
                ret = Integer.parseInt(AdCache.highestRewardAds.get(slotID).get(0).getWfSort());
            }
        } catch (Exception e) {

        }
        Integer.valueOf(ret);
        return ret;
    }
}
