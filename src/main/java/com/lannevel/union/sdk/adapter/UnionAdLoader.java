/*
 * Turns a union-level ad slot into a LiquidAdSlot, requests ads from the AdTool ADX manager, and
 * wraps the results as union ad objects for the caller's listener. When an AdLoadStrategy is
 * given, errors, empty responses and placeholder payloads go to it instead of the listener, so it
 * can try other sources. Feed and draw-video loads issue one request per requested ad count and
 * report each response on its own. The reward-video load issues a single request that also carries
 * waterfall settings, and it uses the strategy only while the strategy is not done.
 */
package com.lannevel.union.sdk.adapter;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.utils.UnionRewardAdCountUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.ArrayList;
import java.util.List;

public final class UnionAdLoader {
    /**
     * 加载信息流广告
     */
    public static void loadFeedAds(UnionAdSlot unionAdSlot, UnionFeedAd.UnionFeedAdListener unionFeedAdListener, AdLoadStrategy adLoadStrategy) {
        // A null slot is reported to the listener and never to the strategy.
        if (unionAdSlot == null) {
            if (unionFeedAdListener != null) {
                unionFeedAdListener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
            }
            return;
        }

        int adCount = unionAdSlot.getAdCount();
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin())
                .build();
        // Issues adCount separate requests that share this slot and listener, and each response
        // calls onLoad or onError on its own. A slot with adCount 3 can therefore produce three
        // callbacks, and adCount 0 or less sends nothing and calls no listener method.
        for (int i = 0; i < adCount; i++) {
            AdTool.getAdTool().getAdxManager().loadFeedAd(liquidAdSlot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (adLoadStrategy != null) {
                        // With a strategy, errors fall back to a fixed source key and extra
                        // instead of reaching the listener, and the error code and message are
                        // dropped.
                        adLoadStrategy.loadAd("__sdk__tt", "adx");
                    } else {
                        if (unionFeedAdListener != null) {
                            unionFeedAdListener.onError(code, message);
                        }
                    }
                }

                @Override
                public void onLoad(List<LiquidFeedAd> ads) {
                    // A null or empty list takes the same fallback as an error.
                    if (ads == null || ads.size() == 0) {
                        if (adLoadStrategy != null) {
                            adLoadStrategy.loadAd("__sdk__tt", "adx");
                        } else {
                            if (unionFeedAdListener != null) {
                                unionFeedAdListener.onError(-1, "请求Liquid信息流广告无返回数据");
                            }
                        }
                        return;
                    }

                    // Built for this response only, because each of the adCount requests delivers
                    // its own list.
                    List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdPayload payload;
                        LiquidFeedAd ownFeedAd = ads.get(i);
                        if (ownFeedAd != null) {
                            String payloadStr = ownFeedAd.getPayload();
                            // A non-empty payload other than "ownflow" (the exchange's own ad)
                            // marks a placeholder for another source: the whole response is
                            // handed to the strategy or reported as an error, and any ads already
                            // converted in this loop are dropped without calling onLoad.
                            if (!TextUtils.isEmpty(payloadStr) && !"ownflow".equals(payloadStr)) {
                                if (adLoadStrategy != null) {
                                    // The placeholder string itself becomes the source key passed
                                    // to the strategy, together with the ad's extra info.
                                    adLoadStrategy.loadAd(payloadStr, ownFeedAd.getExtraInfo());
                                } else {
                                    if (unionFeedAdListener != null) {
                                        unionFeedAdListener.onError(-1, "请求Liquid信息流广告返回占位符");
                                    }
                                }
                                return;
                            } else {
                                // Empty and "ownflow" payloads both wrap the ad with the slot id
                                // and an empty second constructor argument.
                                payload = new AdPayload(unionAdSlot.getSlotId(), "");
                            }
                            // Width goes into weight and height into scale; the template and
                            // rty_cn are copied into layoutType and index.
                            payload.weight = unionAdSlot.getExpressViewWidth();
                            payload.scale = unionAdSlot.getExpressViewHeight();
                            payload.layoutType = unionAdSlot.getTemplate();
                            payload.index = unionAdSlot.getRty_cn();

                            FeedAdImpl unionFeedAd = new FeedAdImpl(ads.get(i), payload);
                            // With no listener the ad is wrapped but not kept, as nothing would
                            // receive it.
                            if (unionFeedAdListener != null) {
                                unionFeedAds.add(unionFeedAd);
                            }
                        }
                    }
                    // A response whose entries are all null still reaches onLoad, with an empty
                    // list.
                    if (unionFeedAdListener != null) {
                        unionFeedAdListener.onLoad(unionFeedAds);
                    }
                }
            });
        }
    }

    /**
     * 加载视频流广告
     */
    public static void loadDrawVideoAds(UnionAdSlot unionAdSlot, UnionDrawVideoAd.UnionDrawVideoAdListener unionDrawVideoAdListener, AdLoadStrategy adLoadStrategy) {
        // As with feed ads, a null slot goes straight to the listener.
        if (unionAdSlot == null) {
            if (unionDrawVideoAdListener != null) {
                unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
            }
            return;
        }

        int adCount = unionAdSlot.getAdCount();
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin())
                .build();
        // One request per ad count, as in loadFeedAds, with a separate callback for each response.
        for (int i = 0; i < adCount; i++) {
            AdTool.getAdTool().getAdxManager().loadDrawVideoAd(liquidAdSlot, new LiquidDrawVideoAd.DrawVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // Same fixed fallback as the feed path, so the listener never sees the error
                    // when a strategy is set.
                    if (adLoadStrategy != null) {
                        adLoadStrategy.loadAd("__sdk__tt", "adx");
                    } else {
                        if (unionDrawVideoAdListener != null) {
                            unionDrawVideoAdListener.onError(code, message);
                        }
                    }
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> ads) {
                    if (ads == null || ads.size() == 0) {
                        if (adLoadStrategy != null) {
                            adLoadStrategy.loadAd("__sdk__tt", "adx");
                        } else {
                            if (unionDrawVideoAdListener != null) {
                                unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告无返回数据");
                            }

                        }
                        return;
                    }

                    List<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        AdPayload payload;
                        LiquidDrawVideoAd liquidDrawVideoAd = ads.get(i);
                        if (liquidDrawVideoAd != null) {
                            String payloadStr = liquidDrawVideoAd.getPayload();
                            // A placeholder entry ends handling of the whole response, as in the
                            // feed path, and discards any ads already wrapped.
                            if (!TextUtils.isEmpty(payloadStr) && !"ownflow".equals(payloadStr)) {
                                if (adLoadStrategy != null) {
                                    adLoadStrategy.loadAd(payloadStr, liquidDrawVideoAd.getExtraInfo());
                                } else {
                                    if (unionDrawVideoAdListener != null) {
                                        unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告返回占位符");
                                    }
                                }
                                return;
                            } else {
                                payload = new AdPayload(unionAdSlot.getSlotId(), "");
                            }
                            // Unlike the feed path, only width and height are copied, and the slot
                            // itself is also passed to DrawVideoAdImpl.
                            payload.weight = unionAdSlot.getExpressViewWidth();
                            payload.scale = unionAdSlot.getExpressViewHeight();
                            DrawVideoAdImpl unionAd = new DrawVideoAdImpl(ads.get(i), payload, unionAdSlot);
                            if (unionDrawVideoAdListener != null) {
                                unionDrawVideoAds.add(unionAd);
                            }
                        }
                    }
                    // As with feed ads, onLoad can receive an empty list when every entry is null.
                    if (unionDrawVideoAdListener != null) {
                        unionDrawVideoAdListener.onLoad(unionDrawVideoAds);
                    }
                }
            });
        }
    }

    /**
     * 加载激励视频广告
     */
    public static void loadRewardVideoAds(UnionAdSlot unionAdSlot, String source, UnionRewardVideoAd.UnionRewardVideoAdListener adListener, AdLoadStrategy adLoadStrategy, boolean isPreload) {
        if (unionAdSlot == null) {
            if (adListener != null) {
                adListener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
            }
            return;
        }

        // Adds orientation, which the feed and draw slots do not set.
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setOrientation(unionAdSlot.getOrientation())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
				.setPlugin(unionAdSlot.isPlugin())
                .build();

        //自定义参数
        liquidAdSlot.setCache_time(unionAdSlot.getCache_time());
        // Waterfall and timing values are copied unchanged, except wf_sort, which becomes its
        // decimal string.
        liquidAdSlot.setCpm(unionAdSlot.getCpm());
        liquidAdSlot.setRpm(unionAdSlot.getRpm());
        liquidAdSlot.setWf_sort(unionAdSlot.getWf_sort() + "");
        liquidAdSlot.setValid_time(unionAdSlot.getValid_time());
        liquidAdSlot.setWf_switch(unionAdSlot.getWf_switch());
        // The same source string is also used for the strategy retry and stored in the delivered
        // payload.
        liquidAdSlot.setSource(source);
        liquidAdSlot.setIs_fs(unionAdSlot.getIs_fs());
        liquidAdSlot.setIs_force(unionAdSlot.isIs_force());
        liquidAdSlot.setUnitId(unionAdSlot.getUnitId());
        liquidAdSlot.setRty_cn(unionAdSlot.getRty_cn());
        liquidAdSlot.setStartFetchTime(unionAdSlot.getStartFetchTime());
        liquidAdSlot.setReq_count(unionAdSlot.getReq_count());

        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(liquidAdSlot, new LiquidRewardVideoAd.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // Unlike the feed and draw loads, the strategy is used only while isLoadDone is
                // false. Once it is done, errors reach the listener; otherwise the strategy
                // restarts with the same source.
                if (adLoadStrategy != null && !adLoadStrategy.isLoadDone()) {
                    adLoadStrategy.startLoad(source);
                } else {
                    if (adListener != null) {
                        adListener.onError(code, message);
                    }
                }
            }

            @Override
            public void onLoad(LiquidRewardVideoAd ad) {
                if (ad == null) {
                    // A null ad follows the same rule as an error.
                    if (adLoadStrategy != null && !adLoadStrategy.isLoadDone()) {
                        adLoadStrategy.startLoad(source);
                    } else {
                        if (adListener != null) {
                            adListener.onError(-1, "请求Liquid激励视频广告无返回数据");
                        }
                    }
                    return;
                }
                // Branch order: a non-empty backup list wins, then a placeholder payload, then the
                // ad is delivered as its own flow. For example, a one-entry backup list with
                // payload "ownflow" still takes the bidding branch.
                final List<String> list = ad.getAdxBackupList();
                String payloadStr = ad.getPayload();
                if (list != null && list.size() != 0) {
                    if (adLoadStrategy != null && !adLoadStrategy.isLoadDone()) {
                        AdPayload payload = new AdPayload(unionAdSlot.getSlotId(), "");
                        payload.weight = unionAdSlot.getExpressViewWidth();
                        payload.scale = unionAdSlot.getExpressViewHeight();
                        RewardVideoHolder rewardVideoHolder = new RewardVideoHolder(ad, payload);
                        // The strategy gets the backup list and a holder for this ad first, then
                        // onFail with the ad's extra info. The listener is not called on this
                        // path.
                        adLoadStrategy.onBiddingResult(list, rewardVideoHolder);
                        adLoadStrategy.onFail(ad.getExtraInfo());
                    } else {
                        // With no active strategy, a backup list is reported as an error and the
                        // ad is not delivered.
                        if (adListener != null) {
                            adListener.onError(-1, "请求Liquid激励视频广告返回占位符3");
                        }
                    }
                } else if (!TextUtils.isEmpty(payloadStr) && !"ownflow".equals(payloadStr)) {
                    if (adLoadStrategy != null && !adLoadStrategy.isLoadDone()) {
                        adLoadStrategy.loadAd(payloadStr, ad.getExtraInfo());
                    } else {
                        if (adListener != null) {
                            adListener.onError(-1, "请求Liquid激励视频广告返回占位符1");
                        }
                    }
                } else {
                    // Carries the slot's waterfall values into the payload: cpm into cpm, rpm into
                    // floorPrice, wf_switch into rank, and req_count and rty_cn into pageIndex and
                    // index.
                    AdPayload payload = new AdPayload(unionAdSlot.getSlotId(), "");
                    payload.weight = unionAdSlot.getExpressViewWidth();
                    payload.scale = unionAdSlot.getExpressViewHeight();
                    payload.cpm = unionAdSlot.getCpm();
                    payload.floorPrice = unionAdSlot.getRpm();
                    payload.rank = unionAdSlot.getWf_switch();
                    payload.wfSort = unionAdSlot.getWf_sort();
                    payload.validTime = unionAdSlot.getValid_time();
                    payload.source = source;
                    // Elapsed time, not a timestamp: a fetch started at 1000 ms and finishing at
                    // 1450 ms gives 450.
                    payload.createTime = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
                    payload.pageIndex = unionAdSlot.getReq_count();
                    payload.index = unionAdSlot.getRty_cn();
                    payload.showing = unionAdSlot.isIs_force();
                    payload.isApp = ad.isApp();
                    RewardVideoHolder rewardVideoHolder = new RewardVideoHolder(ad, payload);
                    if (adListener != null) {
                        adListener.onLoad(rewardVideoHolder);
                        // The reward count increases only when a listener received the ad and the
                        // load is not a preload.
                        if (!isPreload) {
                            UnionRewardAdCountUtils.addRewardAdCount();
                        }
                    }
                    // onStart runs after delivery, even with no listener and whatever isLoadDone
                    // returns.
                    if (adLoadStrategy != null) {
                        adLoadStrategy.onStart();
                    }
                }
            }
        }, isPreload);
    }

}
