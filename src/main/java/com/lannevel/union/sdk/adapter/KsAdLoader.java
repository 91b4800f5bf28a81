/*
 * Connects the union ad SDK to the KsAdSDK. initSdk configures and starts the SDK, and the static
 * sdkInitialized flag, set only by the init success callback, gates all eight load methods. Each
 * loader turns a UnionAdSlot into a KsScene, asks KsAdSDK's load manager for one ad format, copies
 * slot settings and price into an AdPayload, wraps the ad in a union ad type and reports the fill.
 * On an error or an empty result, a loader either hands control back to the waterfall strategy
 * with startLoad("ks") or passes the error to the listener; the AdRequest-based loaders give the
 * loaded ad to the strategy instead of the listener when the request is bidding and a strategy is
 * present. reportBiddingWin and reportBiddingLoss pass the compared prices back to the SDK ad
 * objects, while putCachedAd and evictCachedAd keep payloads in a weak map until they are evicted.
 */
package com.lannevel.union.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.utils.InstalledPackagesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.dispatch.MaterialChecker;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.PxUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class KsAdLoader {
    /**
     * App id from the last initSdk call that got through KsAdSDK.start(); it is compared on the
     * next init, and loadRewardVideoAd passes it to ExtraParamsUtils, so it is null until an init
     * has run.
     */
    private static String appId;
    /**
     * Set to true only by the init success callback and never cleared in this class; every load
     * method takes its error path while it is false, and being package-private it is also
     * reachable from this package.
     */
    static boolean sdkInitialized; //sdk是否初始化

    /**
     * Builds an SdkConfig with the given app id, the package name as the app name, notifications
     * on, a custom controller and the debug flag, then calls KsAdSDK.init and KsAdSDK.start; the
     * outcome reaches AdEventReporter.reportInit as 1 on success, the SDK's code on failure, or 0
     * when this method throws.
     */
    public static void initSdk(final Context context, String appId, boolean isDebug) {
        try {
            // Init runs when a non-empty id arrives and no init has succeeded yet, or when an
            // earlier id was stored and differs from this one. Example: a first call with "A"
            // inits; after success a second "A" does nothing and "B" inits again. Because
            // sdkInitialized is set only from onSuccess, a repeated call made before that callback
            // also passes this test.
            if ((!TextUtils.isEmpty(appId) && !sdkInitialized) || (!TextUtils.isEmpty(KsAdLoader.appId) && !KsAdLoader.appId.equals(appId))) {
                KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(appId)
                        .appName(context.getPackageName())
                        .showNotification(true)
                        .customController(new KsCustomController() {
                            // Every can... method in this controller returns false, which tells
                            // the SDK not to read that kind of device data on its own.
                            public boolean canReadLocation() {
                                return false;
                            }

                            public boolean canUseMacAddress() {
                                return false;
                            }

                            public boolean canUseNetworkState() {
                                return false;
                            }

                            public boolean canUseOaid() {
                                return false;
                            }

                            public boolean canUsePhoneState() {
                                return false;
                            }

                            public boolean canReadInstalledPackages() {
                                return false;
                            }

                            // The identifiers the SDK may still use are handed over from
                            // GlobalConfig, so the SDK gets whatever GlobalConfig holds at the
                            // moment it asks.
                            public String getImei() {
                                return GlobalConfig.getImei();
                            }

                            public String getOaid() {
                                return GlobalConfig.getOAID();
                            }

                            public String getAndroidId() {
                                return GlobalConfig.getAndroidId();
                            }

                            public String getMacAddress() {
                                return GlobalConfig.getMac();
                            }

                            @Override
                            public List<String> getInstalledPackages() {
                                // Uses the context captured from initSdk, which is why that
                                // parameter is declared final.
                                return InstalledPackagesHelper.getInstance().getInstalledPackages(context);
                            }


                        }).setStartCallback(new KsInitCallback() {
                            @Override
                            public void onSuccess() {
                                // This callback is the only place that sets the flag, so loads
                                // issued before it runs go down the not-initialized error path.
                                sdkInitialized = true;
                                AdEventReporter.reportInit("ks", 1, "");
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                // Failures forward the SDK's own code and message, while success
                                // uses code 1 with an empty message.
                                AdEventReporter.reportInit("ks", errorCode, errorMsg);
                            }
                        })
                        .debug(isDebug)
                        .build());


                // appId is stored only after init and start both return without throwing, so a
                // call that throws keeps the previous id for the next comparison.
                KsAdSDK.start();
                KsAdLoader.appId = appId;
            }
        } catch (Exception e) {
            // An exception reports code 0, with an empty string in place of a null message.
            AdEventReporter.reportInit("ks", 0, e.getMessage() == null ? "" : e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 开屏广告搜索
     */
    public static void loadSplashAd(UnionAdSlot adSlot, final UnionSplashAd.UnionSplashAdListener listener, final AdLoadStrategy adLoad, final String scene, final boolean from_bidding) {
        // Works on a clone of the slot rather than the caller's instance; if clone throws,
        // adSlotNews stays null and the error path below is taken.
        UnionAdSlot adSlotNews = null;
        try {
            adSlotNews = adSlot.clone();
        } catch (Exception e) {

        }
        if (adSlotNews == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "请求KS开屏广告错误");
            }
            // The listener always sees 60006 here, but the report tells the cases apart: 60001
            // when the SDK is initialized, so the slot or its clone is missing, and 60006 when it
            // is not; slot id 0 is sent when there is no slot.
            AdEventReporter.reportAdError(adSlotNews != null ? adSlotNews.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            return;
        }

        final UnionAdSlot finalAdSlot = adSlotNews;
        // The real-slot report is sent before the request, so it appears even when the request
        // later fails.
        AdEventReporter.reportRealSlot(adSlotNews, "ks");
        long posId = 0;
        try {
            // Unit ids are parsed as longs; a non-numeric id leaves posId at 0 and the request is
            // still sent with 0.
            posId = Long.parseLong(adSlotNews.getUnitId());
        } catch (Exception e) {
        }
        KsScene scene0 = new KsScene.Builder(posId).build();

        // Covers the case where the SDK gives no load manager even though sdkInitialized is true;
        // 60007 goes to the listener and no report is sent.
        if (KsAdSDK.getLoadManager() == null) {
            listener.onError(60007, "ks sdk not init");
            return;
        }
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene0, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                // The slot error report is skipped for bidding requests, but routing of the error
                // below is the same either way.
                if (!from_bidding) {
                    AdEventReporter.reportSlotError(finalAdSlot, "ks", 60007, i + ":" + s);
                }
                // While a strategy is present and not done, the listener does not hear the error;
                // the strategy is asked to go on with "ks" as the source. The listener gets the
                // SDK's code only when there is no strategy or it has finished.
                if (adLoad != null && !adLoad.isLoadDone()) {
                    adLoad.startLoad("ks");  //继续加载
                } else {
                    if (listener != null) {
                        listener.onError(i, s);
                    }
                }

            }

            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                // A success callback with no ad is treated like an error: the empty-result report
                // (non-bidding only), then the same strategy-or-listener choice as onError, with
                // -1 for the listener.
                if (ksSplashScreenAd == null) {
                    if (from_bidding) {
                        finalAdSlot.getSlotId();
                    } else {
                        AdEventReporter.reportAdError(finalAdSlot.getSlotId(), "ks", 60008, "");
                    }
                    if (adLoad != null && !adLoad.isLoadDone()) {
                        adLoad.startLoad("ks");  //继续加载
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS开屏广告无返回数据");
                        }
                    }
                    return;
                }
                // The payload starts from the slot id, unit id and SDK ad; the lines below copy
                // slot settings onto it so the wrapper and reports can read them without the slot.
                AdPayload adInfo = AdPayload.fromKsSplash(finalAdSlot.getSlotId(), finalAdSlot.getUnitId(), ksSplashScreenAd);
                adInfo.origin = scene;
                adInfo.appInfo = finalAdSlot.getAppInfo();
                adInfo.webInfo = finalAdSlot.getWebInfo();
                try {

                    // With wf_switch "2" the price comes from the ad's own ECPM, kept raw in ecpm
                    // and as cpm divided by 100 with two decimals; e.g. ECPM 1234 gives cpm
                    // "12.34". String.format uses the default locale, so the replace turns a
                    // decimal comma into a dot. Any other switch value takes the slot's configured
                    // cpm.
                    if ("2".equals(finalAdSlot.getWf_switch())) {
                        adInfo.ecpm = ksSplashScreenAd.getECPM();
                        adInfo.cpm = String.format("%.2f", ksSplashScreenAd.getECPM() / 100f).replace(",",".");
                    } else {
                        adInfo.cpm = finalAdSlot.getCpm();
                    }

                } catch (Exception e) {
                    // A failure while pricing is swallowed, so cpm may stay unset by this block
                    // and the load still completes.
                    e.getMessage();
                }
                adInfo.wfSort = finalAdSlot.getWf_sort();
                adInfo.rank = finalAdSlot.getWf_switch();
                adInfo.unitId = finalAdSlot.getUnitId();
                adInfo.validTime = finalAdSlot.getValid_time();
                // createTime is set only for the fill report and cleared right after it, so
                // later reports on the same payload do not repeat it.
                adInfo.createTime = System.currentTimeMillis() - finalAdSlot.getStartFetchTime();
                // The wrapper is built before the fill report, and the listener receives it only
                // after reportFill has run and createTime has been cleared.
                UnionSplashAd unionAdData = new SplashAdImpl(ksSplashScreenAd, adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.createTime = 0;

                if (listener != null) {
                    listener.onLoad(unionAdData);
                }
            }
        });
    }

    /**
     * 全屏开屏广告搜索
     */
    public static void loadFullScreenSplashAd(final UnionAdSlot adSlot, final AdRequest adLoad) {
        // Without an AdRequest there is no listener or strategy to tell, so the call ends without
        // any report.
        if (adLoad == null) {
            return;
        }

        if (adSlot == null || !sdkInitialized) {
            if (adLoad.fullScreenListener != null) {
                adLoad.fullScreenListener.onError(60006, "请求KS全屏开屏广告错误");
            }
            // Unlike the other AdRequest-based loaders, this error report is sent for bidding
            // requests too.
            AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            return;
        }

        // Reported unconditionally here, whereas the other AdRequest-based loaders call
        // cacheOrReportSlot with isBidding.
        AdEventReporter.reportRealSlot(adSlot, "ks");
        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        KsScene scene0 = new KsScene.Builder(posId).build();

        if (KsAdSDK.getLoadManager() == null) {
            adLoad.fullScreenListener.onError(60007, "ks sdk not init");
            return;
        }
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene0, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                if (!adLoad.isBidding) {
                    AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                }
                // This loader consults only isLoadDone and never strategy.onError; a strategy that
                // is done lets the error reach fullScreenListener.
                if (adLoad.strategy != null && !adLoad.strategy.isLoadDone()) {
                    adLoad.strategy.startLoad("ks");  //继续加载
                    return;
                }
                if (adLoad.fullScreenListener != null) {
                    adLoad.fullScreenListener.onError(i, s);
                }
            }

            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                // A null ad follows the onError routing, with -1 and a fixed message for the
                // listener and the empty-result report only when not bidding.
                if (ksSplashScreenAd == null) {
                    if (!adLoad.isBidding) {
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    }
                    if (adLoad.strategy != null && !adLoad.strategy.isLoadDone()) {
                        adLoad.strategy.startLoad("ks");  //继续加载
                        return;
                    }
                    if (adLoad.fullScreenListener != null) {
                        adLoad.fullScreenListener.onError(-1, "请求KS开屏广告无返回数据");
                    }
                    return;
                }
                AdPayload adInfo = AdPayload.fromKsSplash(adSlot.getSlotId(), adSlot.getUnitId(), ksSplashScreenAd);
                // Origin comes from the AdRequest here, not from a scene argument as in
                // loadSplashAd.
                adInfo.origin = adLoad.origin;
                adInfo.appInfo = adSlot.getAppInfo();
                adInfo.webInfo = adSlot.getWebInfo();
                try {
                    if ("2".equals(adSlot.getWf_switch())) {
                        adInfo.ecpm = ksSplashScreenAd.getECPM();
                        adInfo.cpm = String.format("%.2f", ksSplashScreenAd.getECPM() / 100f).replace(",", ".");
                    } else {
                        adInfo.cpm = adSlot.getCpm();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                adInfo.wfSort = adSlot.getWf_sort();
                adInfo.rank = adSlot.getWf_switch();
                // The floor is a fixed "1" for this format, the same value loadFullScreenVideoAd
                // uses.
                adInfo.bidFloor = "1";
                adInfo.unitId = adSlot.getUnitId();
                adInfo.validTime = adSlot.getValid_time();
                adInfo.createTime = System.currentTimeMillis() - adSlot.getStartFetchTime();
                FullScreenAdImpl unionAd = new FullScreenAdImpl(adInfo, "ks");
                // The splash ad is kept in the ksSplashScreenAd field; the bidding reports look
                // for it there after ksFullScreenVideoAd and ksFeedAd.
                unionAd.ksSplashScreenAd = ksSplashScreenAd;
                AdEventReporter.reportFill(adInfo);
                adInfo.createTime = 0;
                // Non-bidding loads send a show report right after the fill; bidding loads send
                // none here.
                if (!adLoad.isBidding) {
                    AdEventReporter.reportAdShow(adInfo);
                }

                // A preloaded ad goes to the strategy so it can be cached. Any other request goes
                // to the listener.
                if (adLoad.strategy != null && adLoad.isBidding) {
                    adLoad.strategy.onAdLoaded(unionAd);
                } else {
                    if (adLoad.fullScreenListener != null) {
                        adLoad.fullScreenListener.onLoad(unionAd);
                    }
                }
            }
        });
    }

    /**
     * 信息流广告搜索
     */
    public static void loadFeedAd(final UnionAdSlot adSlot, final UnionFeedAd.UnionFeedAdListener listener, final AdLoadStrategy adLoad, final String scene, final boolean from_bidding) {
        // Same gate as the splash loader: 60006 to the listener, and 60001 or 60006 in the report
        // depending on sdkInitialized.
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "请求KS信息流广告错误");
            }
            AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            return;
        }
        // 调用load方法开始请求ks广告，加载成功后通过listener返回
        float px = 0;
        // Width in dp is the slot's express width, or the screen width in dp when that is 0, then
        // converted by dpToPx. E.g. a 1080 px screen at density 3 gives 360.5 dp, cut to 360 by
        // the int cast before conversion.
        if (adSlot.getExpressViewWidth() == 0) {
            px = getScreenDpWidth(AdUnionTool.getAdTool().getContext());
        } else {
            px = adSlot.getExpressViewWidth();
        }
        int     dwidth = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) px);
        // Height is taken from the slot as is, with no screen fallback.
        float height = adSlot.getExpressViewHeight();
        int note_height = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) height);

        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        // Width, height and ad count all go into the scene, so one request can return several ads.
        final KsScene scene0 = new KsScene.Builder(posId)
                .width(dwidth)
                .height(note_height)
                .adNum(adSlot.getAdCount())
                .build();
        AdEventReporter.reportRealSlot(adSlot, "ks");
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene0, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // The strategy or listener is handled before the slot error report, the reverse of
                // the splash loaders.
                if (adLoad != null && !adLoad.isLoadDone()) {
                    adLoad.startLoad("ks");  //继续加载
                } else {
                    if (listener != null) {
                        listener.onError(i, s);
                    }
                }

                if (!from_bidding) {
                    AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> list) {
                // Empty results continue the strategy or give the listener -1, and the
                // empty-result report is sent whether or not the request came from bidding.
                if (list == null || list.size() == 0) {
                    if (adLoad != null && !adLoad.isLoadDone()) {
                        adLoad.startLoad("ks");  //继续加载
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS信息流模版广告无返回数据");
                        }
                    }
                    AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    return;
                }
                // Each returned ad gets its own payload and FeedAdImpl; the list is filled only
                // when there is a listener, but a fill is reported for every ad either way.
                final List<UnionFeedAd> feedAdList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdPayload unionAdData = AdPayload.fromKsFeed(adSlot.getSlotId(), adSlot.getUnitId(), list.get(i));
                    unionAdData.origin = scene;
                    unionAdData.appInfo = adSlot.getAppInfo();
                    unionAdData.webInfo = adSlot.getWebInfo();
                    // Template, express width and express height are copied into layoutType,
                    // weight and scale for the wrapper to use.
                    unionAdData.layoutType = adSlot.getTemplate();
                    unionAdData.weight = adSlot.getExpressViewWidth();
                    unionAdData.scale = adSlot.getExpressViewHeight();
                    try {

                        if ("2".equals(adSlot.getWf_switch())) {
                            unionAdData.ecpm = list.get(i).getECPM();
                            unionAdData.cpm = String.format("%.2f", list.get(i).getECPM() / 100f).replace(",",".");
                        } else {
                            unionAdData.cpm = adSlot.getCpm();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    unionAdData.rank = adSlot.getWf_switch();
                    unionAdData.wfSort = adSlot.getWf_sort();
                    unionAdData.validTime = adSlot.getValid_time();
                    // index carries the slot's rty_cn value.
                    unionAdData.index = adSlot.getRty_cn();
                    // The wrapper also receives from_bidding and the slot itself, not only the
                    // payload.
                    UnionFeedAd unionAd = new FeedAdImpl(list.get(i),unionAdData, from_bidding, adSlot);
                    if (listener != null) {
                        feedAdList.add(unionAd);
                    }
                    AdEventReporter.reportFill(unionAdData);
                }

                if (listener != null) {
                    listener.onLoad(feedAdList);
                }
            }
        });
    }

    /**
     * 信息流模版广告搜索
     */
    public static void loadTemplateFeedAd(final UnionAdSlot adSlot, final AdRequest adLoad) {
        if (adLoad == null) {
            return;
        }

        // The error report is skipped for bidding requests here, but fullScreenListener still
        // hears 60006.
        if (adSlot == null || !sdkInitialized) {
            if (adLoad.fullScreenListener != null) {
                adLoad.fullScreenListener.onError(60006, "请求KS全屏信息流广告错误");
            }
            if (!adLoad.isBidding) {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            }
            return;
        }
        // 调用load方法开始请求ks广告，加载成功后通过listener返回
        float px = 0;
        if (adSlot.getExpressViewWidth() == 0) {
            px = getScreenDpWidth(AdUnionTool.getAdTool().getContext());
        } else {
            px = adSlot.getExpressViewWidth();
        }
        int  dwidth = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) px);
        float height = adSlot.getExpressViewHeight();
        int note_height = PxUtils.dpToPx(AdUnionTool.getAdTool().getContext(), (int) height);

        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        // Only width and ad count go into this scene; no height is passed, unlike loadFeedAd.
        final KsScene scene0 = new KsScene.Builder(posId)
                .width(dwidth)
                .adNum(adSlot.getAdCount())
                .build();
        // Unlike the reportRealSlot call in the listener-based loaders, this report also receives
        // isBidding.
        AdEventReporter.cacheOrReportSlot(adSlot, "ks", adLoad.isBidding);
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene0, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // The whole error path sits in a try with an empty catch, so an exception thrown
                // by the strategy or listener here is dropped.
                try {
                    if (!adLoad.isBidding) {
                        AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                    }
                    if (adLoad.strategy != null) {
                        // A false return from strategy.onError means the strategy did not handle
                        // the error, so this adapter moves the waterfall on itself.
                        if (!adLoad.strategy.onError(i, s)) { //返回false时由该适配器继续加载
                            adLoad.strategy.startLoad("ks");
                        }
                    } else {
                        if (adLoad.fullScreenListener != null) {
                            adLoad.fullScreenListener.onError(i, s);
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> list) {
                // Empty results go to strategy.onError with -1, and startLoad runs only when that
                // returns false; without a strategy the listener hears the error. The empty-result
                // report is sent in every case.
                if (list == null || list.size() == 0) {
                    if (adLoad.strategy != null) {
                        if (!adLoad.strategy.onError(-1, "请求KS模板信息流广告无返回数据")) {
                            adLoad.strategy.startLoad("ks");
                        }
                    } else {
                        if (adLoad.fullScreenListener != null) {
                            adLoad.fullScreenListener.onError(-1, "请求KS模板信息流广告无返回数据");
                        }
                    }
                    AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    return;
                }
                // Only the first ad in the list is used, even when adCount asked for more.
                AdPayload unionAdData = AdPayload.fromKsFeed(adSlot.getSlotId(), adSlot.getUnitId(), list.get(0));
                unionAdData.origin = adLoad.origin;
                unionAdData.appInfo = adSlot.getAppInfo();
                unionAdData.webInfo = adSlot.getWebInfo();
                unionAdData.layoutType = adSlot.getTemplate();
                unionAdData.weight = adSlot.getExpressViewWidth();
                unionAdData.scale = adSlot.getExpressViewHeight();

                try {
                    if ("2".equals(adSlot.getWf_switch())) {
                        unionAdData.ecpm = list.get(0).getECPM();
                        unionAdData.cpm = String.format("%.2f", list.get(0).getECPM() / 100f).replace(",",".");
                    } else {
                        unionAdData.cpm = adSlot.getCpm();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                unionAdData.rank = adSlot.getWf_switch();
                unionAdData.wfSort = adSlot.getWf_sort();
                unionAdData.validTime = adSlot.getValid_time();
                unionAdData.index = adSlot.getRty_cn();

                FullScreenAdImpl unionAd = new FullScreenAdImpl(list.get(0), unionAdData);
                AdEventReporter.reportFill(unionAdData);
                // createTime is never set in this loader, so this only clears whatever value the
                // payload already held.
                unionAdData.createTime = 0;
                if (!adLoad.isBidding) {
                    AdEventReporter.reportAdShow(unionAdData);
                }
                // A bidding request with a strategy gives the ad to the strategy; anything else
                // goes to fullScreenListener, if one is set.
                if (adLoad.strategy != null && adLoad.isBidding) {
                    adLoad.strategy.onAdLoaded(unionAd);
                } else {
                    if (adLoad.fullScreenListener != null) {
                        adLoad.fullScreenListener.onLoad(unionAd);
                    }
                }
            }
        });
    }

    /**
     * 激励视频广告搜索
     */
    public static void loadRewardVideoAd(final UnionAdSlot adSlot, final AdRequest adLoad) {
        if (adLoad == null) {
            return;
        }

        // The not-initialized path tells rewardListener with 60006 and reports only for
        // non-bidding requests.
        if (adSlot == null || !sdkInitialized) {
            if (adLoad.rewardListener != null) {
                adLoad.rewardListener.onError(60006, "请求KS激励视频广告错误");
            }
            if (!adLoad.isBidding) {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            }
            return;
        } else if (adLoad.isBidding
                && AdSelector.hasBfRewardAd(adSlot.getUnitId())) {
            // A bidding request for a unit that AdSelector already holds a reward ad for is not
            // sent. The strategy hears 60007 through onError and continues with startLoad only
            // when onError returns false; with no strategy the call just ends and no listener is
            // told.
            if (adLoad.strategy != null
                    && !adLoad.strategy.onError(60007, adSlot.getUnitId() + "广告位已经存在缓存")) {
                adLoad.strategy.startLoad("ks");
            }
            return;
        }

        // Reward videos are requested one at a time; the adCount of the caller's slot object
        // itself is overwritten to 1.
        adSlot.setAdCount(1);
        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        // The scene carries callback extra data: thirdUserId is the device id, and extraData is
        // the string ExtraParamsUtils builds from the app id stored by initSdk and the slot. The
        // load callback reads that string back as JSON.
        Map<String, String> extraData = new HashMap<>();
        //自定义透传参数 加入用户标识
        extraData.put("thirdUserId", GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()));
        extraData.put("extraData", ExtraParamsUtils.getExtraParams(appId, adSlot));
        final KsScene scene0 = new KsScene.Builder(posId)
                .rewardCallbackExtraData(extraData)
                .build();
        AdEventReporter.cacheOrReportSlot(adSlot, "ks", adLoad.isBidding);
        // A missing load manager goes through the strategy first: when loading is not done it
        // continues, otherwise rewardListener hears 60007.
        if (KsAdSDK.getLoadManager() == null) {
            if (adLoad.strategy != null && !adLoad.strategy.isLoadDone()) {
                adLoad.strategy.startLoad("ks");  //继续加载
                return;
            }
            if (adLoad.rewardListener != null) {
                adLoad.rewardListener.onError(60007, "ks sdk not init");
            }
            return;
        }
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene0, new KsLoadManager.RewardVideoAdListener() {

            @Override
            public void onError(int i, String s) {
                if (!adLoad.isBidding) {
                    AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                }
                // The third-party drop report is sent for every SDK error, bidding or not, in
                // addition to the non-bidding slot error report.
                AdEventReporter.reportThirdPartyDrop(adSlot, "ks", i, s);
                if (adLoad.strategy != null) {
                    if (!adLoad.strategy.onError(i, s)) { //返回false时由该适配器继续加载
                        adLoad.strategy.startLoad("ks");
                    }
                } else {
                    if (adLoad.rewardListener != null) {
                        adLoad.rewardListener.onError(i, s);
                    }
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                if (list == null || list.size() == 0) {
                    // The empty-result path uses isLoadDone, not strategy.onError as the error
                    // path does.
                    if (adLoad.strategy != null && !adLoad.strategy.isLoadDone()) {
                        adLoad.strategy.startLoad("ks");  //继续加载
                    } else {
                        if (adLoad.rewardListener != null) {
                            adLoad.rewardListener.onError(-1, "请求KS激励视频广告无返回数据");
                        }
                    }
                    if (!adLoad.isBidding) {
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    }
                    return;
                }
                AdPayload unionAdData = AdPayload.fromKsRewardVideo(adSlot.getSlotId(), adSlot.getUnitId(), list.get(0));
                try {
                    // placementId comes from the transUuid field of the JSON in extraData;
                    // optString yields "" when that field is absent, and a string that does not
                    // parse as JSON is printed and leaves placementId unchanged.
                    if (scene0 != null && scene0.getRewardCallbackExtraData() != null) {
                        String str0 = (String) scene0.getRewardCallbackExtraData().get("extraData");
                        JSONObject jsObj = new JSONObject(str0);
                        String ad_id = jsObj.optString("transUuid");
                        unionAdData.placementId = ad_id;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // serverData, pageIndex, index and showing copy the slot's ad_online_staus,
                // req_count, rty_cn and is_force for later reports.
                unionAdData.serverData = adSlot.getAd_online_staus();
                unionAdData.origin = adLoad.origin;
                unionAdData.appInfo = adSlot.getAppInfo();
                unionAdData.webInfo = adSlot.getWebInfo();
                try {
                    if ("2".equals(adSlot.getWf_switch())) {
                        unionAdData.ecpm = list.get(0).getECPM();
                        unionAdData.cpm = String.format("%.2f", list.get(0).getECPM() / 100f).replace(",",".");
                    } else {
                        unionAdData.cpm = adSlot.getCpm();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                unionAdData.rank = adSlot.getWf_switch();
                unionAdData.wfSort = adSlot.getWf_sort();
                unionAdData.validTime = adSlot.getValid_time();
                // Time in milliseconds from the slot's start fetch time to this callback; it is
                // cleared right after the fill report.
                unionAdData.createTime = System.currentTimeMillis() - adSlot.getStartFetchTime();
                unionAdData.pageIndex = adSlot.getReq_count();
                unionAdData.index = adSlot.getRty_cn();
                unionAdData.showing = adSlot.isIs_force();

                // 相同物料
                boolean isSame = MaterialChecker.isSame(adSlot.getSlotId(), unionAdData);
                // A preloaded ad whose material matches one already held is not cached. The fill
                // is still reported as a duplicate. A true return from strategy.onError, or the
                // absence of a strategy, ends the request; otherwise the waterfall continues.
                if (adLoad.isBidding && isSame) {
                    // ks, 相同物料, 不缓存
                    AdEventReporter.reportFillSame(unionAdData);
                    if (null == adLoad.strategy || adLoad.strategy.onError(60007, "请求KS激励视频广告成功、存在相同的物料，不做缓存")) {
                        return;
                    } else {
                        adLoad.strategy.startLoad("ks");
                        return;
                    }
                }
                // The holder is built only after the duplicate check, so a duplicate never reaches
                // the strategy or the listener.
                RewardVideoHolder unionAd = new RewardVideoHolder(list.get(0), unionAdData);

                AdEventReporter.reportFill(unionAdData);
                unionAdData.createTime = 0;
                // Non-bidding loads send a show report right after the fill.
                if (!adLoad.isBidding) {
                    AdEventReporter.reportAdShow(unionAdData);
                }

                // A bidding request with a strategy gives the holder to the strategy; any other
                // request goes to rewardListener.
                if (adLoad.strategy != null && adLoad.isBidding) {
                    adLoad.strategy.onAdLoaded(unionAd);
                } else {
                    if (adLoad.rewardListener != null) {
                        adLoad.rewardListener.onLoad(unionAd);
                    }
                }
            }
        });
    }

    /**
     * 全屏广告广告搜索
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot adSlot, final AdRequest adLoad) {
        if (adLoad == null) {
            return;
        }

        if (adSlot == null || !sdkInitialized) {
            if (adLoad.fullScreenListener != null) {
                adLoad.fullScreenListener.onError(60006, "请求KS全屏视频广告错误");
            }
            if (!adLoad.isBidding) {
                AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            }
            return;
        }

        // As with reward videos, the caller's slot is forced to an adCount of 1.
        adSlot.setAdCount(1);

        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        final KsScene scene0 = new KsScene.Builder(posId)
                .build();
        // This loader has no cached-ad precheck and no load-manager check before the request,
        // unlike loadRewardVideoAd.
        AdEventReporter.cacheOrReportSlot(adSlot, "ks", adLoad.isBidding);
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene0, new KsLoadManager.FullScreenVideoAdListener() {

            @Override
            public void onError(int i, String s) {

                if (!adLoad.isBidding) {
                    AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                }

                // strategy.onError decides first; startLoad runs only when it returns false, and
                // without a strategy the listener hears the SDK's code.
                if (adLoad.strategy != null) {
                    if (!adLoad.strategy.onError(i, s)) { //返回false时由该适配器继续加载
                        adLoad.strategy.startLoad("ks");
                    }
                } else {
                    if (adLoad.fullScreenListener != null) {
                        adLoad.fullScreenListener.onError(i, s);
                    }
                }
            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {

            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                if (list == null || list.size() == 0) {
                    // The empty-result path uses isLoadDone, not strategy.onError.
                    if (adLoad.strategy != null && !adLoad.strategy.isLoadDone()) {
                        adLoad.strategy.startLoad("ks");  //继续加载
                    } else {
                        if (adLoad.fullScreenListener != null) {
                            adLoad.fullScreenListener.onError(-1, "请求KS全屏视频广告无返回数据");
                        }
                    }
                    if (!adLoad.isBidding) {
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    }
                    return;
                }
                AdPayload unionAdData = AdPayload.fromKsFullScreenVideo(adSlot.getSlotId(), adSlot.getUnitId(), list.get(0));
                unionAdData.serverData = adSlot.getAd_online_staus();
                unionAdData.origin = adLoad.origin;
                unionAdData.appInfo = adSlot.getAppInfo();
                unionAdData.webInfo = adSlot.getWebInfo();
                try {
                    // Same pricing rule as the other loaders: ECPM 250 with wf_switch "2" gives
                    // cpm "2.50", any other switch value takes the slot cpm.
                    if ("2".equals(adSlot.getWf_switch())) {
                        unionAdData.ecpm = list.get(0).getECPM();
                        unionAdData.cpm = String.format("%.2f", list.get(0).getECPM() / 100f).replace(",",".");
                    } else {
                        unionAdData.cpm = adSlot.getCpm();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                unionAdData.validTime = adSlot.getValid_time();
                unionAdData.rank = adSlot.getWf_switch();
                unionAdData.wfSort = adSlot.getWf_sort();
                unionAdData.bidFloor = "1";
                unionAdData.createTime = System.currentTimeMillis() - adSlot.getStartFetchTime();
                unionAdData.pageIndex = adSlot.getReq_count();
                unionAdData.index = adSlot.getRty_cn();
                unionAdData.showing = adSlot.isIs_force();

                // 相同物料
                boolean isSame = MaterialChecker.isSame(adSlot.getSlotId(), unionAdData);
                // Same duplicate rule as for reward videos: a bidding load whose material matches
                // is reported as a duplicate fill and never cached, and continues only when the
                // strategy's onError returns false.
                if (adLoad.isBidding && isSame) {
                    // ks, 相同物料, 不缓存
                    AdEventReporter.reportFillSame(unionAdData);
                    if (null == adLoad.strategy || adLoad.strategy.onError(60007, "请求KS全屏视频广告成功、存在相同的物料，不做缓存")) {
                        return;
                    } else {
                        adLoad.strategy.startLoad("ks");
                        return;
                    }
                }
                // The video is wrapped in the same FullScreenAdImpl type the splash and template
                // feed loaders return, and the bidding reports find it through
                // ksFullScreenVideoAd.
                FullScreenAdImpl unionAd = new FullScreenAdImpl(list.get(0), unionAdData);
                AdEventReporter.reportFill(unionAdData);
                unionAdData.createTime = 0;
                if (!adLoad.isBidding) {
                    AdEventReporter.reportAdShow(unionAdData);
                }

                // A bidding request with a strategy gives the ad to the strategy; any other
                // request goes to fullScreenListener.
                if (adLoad.strategy != null && adLoad.isBidding) {
                    adLoad.strategy.onAdLoaded(unionAd);
                } else {
                    if (adLoad.fullScreenListener != null) {
                        adLoad.fullScreenListener.onLoad(unionAd);
                    }
                }

            }
        });
    }

    /**
     * 插屏广告广告搜索
     */
    public static void loadInteractionAd(UnionAdSlot adSlot, final UnionInteractionAd.UnionInteractionAdListener listener, final AdLoadStrategy adLoad, final String scene, final boolean from_bidding) {
        if (adSlot == null || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "请求KS插屏广告错误");
            }
            // This error report is sent even for bidding requests.
            AdEventReporter.reportAdError(adSlot != null ? adSlot.getSlotId() : 0, "ks", sdkInitialized ? 60001 : 60006, "");
            return;
        }
        long posId = 0;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        final UnionAdSlot finalAdSlot = adSlot;
        // adNum is fixed at 1 here, whatever adCount the slot holds.
        final KsScene scene0 = new KsScene.Builder(posId)
                .adNum(1)
                .build();
        AdEventReporter.reportRealSlot(adSlot, "ks");
        KsAdSDK.getLoadManager().loadInterstitialAd(scene0, new KsLoadManager.InterstitialAdListener() {

            @Override
            public void onError(int i, String s) {
                if (adLoad != null && !adLoad.isLoadDone()) {
                    adLoad.startLoad("ks");  //继续加载
                } else {
                    if (listener != null) {
                        listener.onError(i, s);
                    }
                }

                // This slot error report is sent for bidding requests too, after the strategy or
                // listener has been told.
                AdEventReporter.reportSlotError(finalAdSlot, "ks", 60007, i + ":" + s);
            }

            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                if (list == null || list.size() == 0) {
                    if (adLoad != null && !adLoad.isLoadDone()) {
                        adLoad.startLoad("ks");  //继续加载
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS模版插屏广告无返回数据");
                        }
                    }
                    // The empty-result report is likewise sent whether or not the request came
                    // from bidding.
                    AdEventReporter.reportAdError(finalAdSlot.getSlotId(), "ks", 60008, "");
                    return;
                }

               final List<UnionInteractionAd> interactionAdList = new ArrayList<>();
                // Each returned ad gets its own payload and InteractionAdImpl, with createTime set
                // before and cleared after its own fill report.
                for (int i = 0; i < list.size(); i++) {
                    AdPayload unionAdData = AdPayload.fromKsInterstitial(finalAdSlot.getSlotId(), finalAdSlot.getUnitId(), list.get(i));
                    unionAdData.origin = scene;
                    unionAdData.appInfo = finalAdSlot.getAppInfo();
                    unionAdData.webInfo = finalAdSlot.getWebInfo();
                    unionAdData.layoutType = finalAdSlot.getTemplate();
                    unionAdData.weight = finalAdSlot.getExpressViewWidth();
                    unionAdData.scale = finalAdSlot.getExpressViewHeight();
                    try {

                        if ("2".equals(finalAdSlot.getWf_switch())) {
                            unionAdData.ecpm = list.get(i).getECPM();
                            unionAdData.cpm = String.format("%.2f", list.get(i).getECPM() / 100f).replace(",",".");
                        } else {
                            unionAdData.cpm = finalAdSlot.getCpm();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    unionAdData.index = finalAdSlot.getRty_cn();
                    unionAdData.rank = finalAdSlot.getWf_switch();
                    unionAdData.wfSort = finalAdSlot.getWf_sort();
                    unionAdData.validTime = finalAdSlot.getValid_time();
                    unionAdData.createTime = System.currentTimeMillis() - finalAdSlot.getStartFetchTime();
                    UnionInteractionAd unionAd = new InteractionAdImpl(list.get(i), unionAdData, from_bidding, finalAdSlot);
                    // Ads are collected only when there is a listener, but each one still gets a
                    // fill report and, when not bidding, a show report.
                    if (listener != null) {
                        interactionAdList.add(unionAd);
                    }
                    AdEventReporter.reportFill(unionAdData);
                    unionAdData.createTime = 0;
                    if (!from_bidding) {
                        AdEventReporter.reportAdShow(unionAdData);
                    }
                }

                if (listener != null) {
                    listener.onLoad(interactionAdList);
                }


            }
        });
    }

    /**
     * 模版视频广告搜索
     */
    public static void loadDrawAd(final UnionAdSlot adSlot, final AdLoadStrategy adLoad
            , final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String scene, final boolean from_bidding) {
        // Error reports here are skipped for bidding requests, while the listener still hears
        // 60006.
        if ((adSlot == null) || !sdkInitialized) {
            if (listener != null) {
                listener.onError(60006, "请求KS视频流广告错误");
            }
            if (!from_bidding) {
                AdEventReporter.reportAdError(adSlot == null ? 0 : adSlot.getSlotId(), "ks", sdkInitialized ? 60001 : 60006, "");
            }
            return;
        }
        // The real-slot report goes out before the request, as in loadFeedAd.
        AdEventReporter.reportRealSlot(adSlot, "ks");
        // 调用load方法开始请求ks广告，加载成功后通过listener返回
        // posId starts at -1 here rather than 0, so a unit id that is not numeric sends -1 to the
        // SDK.
        long posId = -1;
        try {
            posId = Long.parseLong(adSlot.getUnitId());
        } catch (Exception e) {
        }
        // The slot's adCount is passed through, so several draw ads can come back.
        final KsScene scene0 = new KsScene.Builder(posId)
                .adNum(adSlot.getAdCount())
                .build();
        KsAdSDK.getLoadManager().loadDrawAd(scene0, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int i, String s) {
                // The strategy or listener is handled first; the slot error report follows only
                // for non-bidding requests.
                if (adLoad != null && !adLoad.isLoadDone()) {
                    adLoad.startLoad("ks");  //继续加载
                } else {
                    if (listener != null) {
                        listener.onError(i, s);
                    }
                }

                if (!from_bidding) {
                    AdEventReporter.reportSlotError(adSlot, "ks", 60007, i + ":" + s);
                }
            }

            @Override
            public void onDrawAdLoad(List<KsDrawAd> list) {
                // Empty results continue the strategy or give the listener -1, with the
                // empty-result report only when not bidding.
                if (list == null || list.isEmpty()) {
                    if (adLoad != null && !adLoad.isLoadDone()) {
                        adLoad.startLoad("ks");  //继续加载
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求KS视频流模版广告无返回数据");
                        }
                    }
                    if (!from_bidding) {
                        AdEventReporter.reportAdError(adSlot.getSlotId(), "ks", 60008, "");
                    }
                    return;
                }
                // Every ad is added to the list whether or not a listener exists, unlike
                // loadFeedAd.
                final List<UnionDrawVideoAd> drawVideoAdList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdPayload adInfo = AdPayload.fromKsDraw(adSlot.getSlotId(), adSlot.getUnitId(), list.get(i));
                    adInfo.origin = scene;
                    adInfo.appInfo = adSlot.getAppInfo();
                    adInfo.webInfo = adSlot.getWebInfo();
                    adInfo.weight = adSlot.getExpressViewWidth();
                    adInfo.scale = adSlot.getExpressViewHeight();
                    // clickCount carries the slot's screen type, and layoutType its template.
                    adInfo.clickCount = adSlot.getScreenType();
                    adInfo.layoutType = adSlot.getTemplate();
                    // Draw ads always take the slot's cpm; the SDK ECPM is not read, whatever
                    // wf_switch says.
                    adInfo.cpm = adSlot.getCpm();
                    adInfo.rank = adSlot.getWf_switch();
                    adInfo.wfSort = adSlot.getWf_sort();
                    adInfo.validTime = adSlot.getValid_time();
                    adInfo.createTime = System.currentTimeMillis() - adSlot.getStartFetchTime();

                    // The wrapper gets the slot's own scene, while the scene argument of this
                    // method goes into origin.
                    UnionDrawVideoAd unionAd = new DrawVideoAdImpl(list.get(i), adInfo, adSlot.getScene(), adSlot);
                    drawVideoAdList.add(unionAd);

                    AdEventReporter.reportFill(adInfo);
                    adInfo.createTime = 0;

                }

                if (listener != null) {
                    listener.onLoad(drawVideoAdList);
                }
            }
        });
    }

    /**
     * Keys are held weakly by WeakHashMap, so an entry can disappear once no other strong
     * reference to its key string remains. The map is created on first put.
     */
    private static WeakHashMap<String, AdPayload> adCache;
    public static void putCachedAd(String cacheKey, AdPayload adInfo) {


        // Empty keys and null payloads are ignored; a repeated key replaces the earlier payload.
        if (TextUtils.isEmpty(cacheKey) || adInfo == null) {
            return;
        }
        if (adCache == null) {
            adCache = new WeakHashMap<>();
        }
        adCache.put(cacheKey, adInfo);
    }

    /**
     * Removes the payload for cacheKey and, when one was there, reports it with playCount through
     * reportInstalledWithType. Returns true only in that case; it returns false when the map was
     * never created, is empty, or lacks the key.
     */
    public static boolean evictCachedAd(String cacheKey, int playCount) {

        if (adCache != null && !adCache.isEmpty()) {
            AdPayload adInfo = adCache.remove(cacheKey);
            if (adInfo != null) {
                AdEventReporter.reportInstalledWithType(adInfo, playCount);
                return true;
            }
        }
        return false;
    }




    /**
     * Tells the winning KS ad in adData the price it beat; secondData is the runner-up and may be
     * null for reward and full-screen videos. setBidEcpm receives the winner's own ecpm and the
     * runner-up price as cpm times 100. Any exception, including a failed cast or a cpm that does
     * not parse, is caught and sent as a third_bidding_win error report.
     */
    public static void reportBiddingWin(long adSlotId, Object adData, Object secondData)
    {
        try {
            if (adData instanceof UnionRewardVideoAd) {
                if (adData != null && ((UnionRewardVideoAd) adData).getAdInfo() != null) {
                    double ecpm = 0;
                    if (secondData != null && secondData instanceof UnionRewardVideoAd) {
                        int lowCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) secondData).getAdInfo().slotId);
                        // A runner-up cpm of "1" is replaced by the lowest cpm for the runner-up's
                        // slot. E.g. cpm "12.5" gives 1250, and cpm "1" with a lowest cpm of 8
                        // gives 800.
                        ecpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) secondData).getAdInfo().cpm) ? String.valueOf(lowCpm) : ((UnionRewardVideoAd) secondData).getAdInfo().cpm) * 100;

                        // When BiddingHelper returns a non-empty source, its reportCpm replaces
                        // that price, and the runner-up's payload records it as costPrice and the
                        // source as discount. E.g. reportCpm 9.6 gives 960.0 and a costPrice of
                        // "9.6".
                        BiddingReportData reportData = BiddingHelper.resolveBiddingWin("ks", (UnionRewardVideoAd) adData, (UnionRewardVideoAd) secondData);
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            ecpm = reportData.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) secondData).getAdInfo().costPrice = String.valueOf(ecpm / 100.0);
                            ((UnionRewardVideoAd) secondData).getAdInfo().discount = reportData.getSource();
                        }
                    }else{
                        // Without a reward runner-up, the slot's average cpm times 100 is used.
                        ecpm = AdTool.getAdTool().getAdxManager().getAvgCpm(adSlotId) * 100;
                    }

                    ((RewardVideoHolder) adData).ksRewardVideoAd.setBidEcpm(((UnionRewardVideoAd) adData).getAdInfo().ecpm, (long) ecpm);
                    // The setBidEcpm call before this line casts the winner to RewardVideoHolder,
                    // so any other UnionRewardVideoAd type ends in the catch block.
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionRewardVideoAd) adData).getAdInfo(), secondData, "third_bidding_win");
                }
            } else if (adData instanceof UnionSplashAd && secondData instanceof UnionSplashAd) {
                // 开屏比价赢竞价赢上报
                if (adData != null && ((UnionSplashAd) adData).getAdInfo() != null) {
                    // Splash, interstitial and feed wins need both ads of the same type and use
                    // the runner-up cpm times 100 truncated to a long; e.g. "3.456" gives 345.
                    // With a null or differently typed runner-up, none of these branches runs and
                    // nothing is reported.
                    long ecpm = (long) (Double.parseDouble(((UnionSplashAd) secondData).getAdInfo().cpm) * 100);
                    ((UnionSplashAd) adData).getKsSplashAd().setBidEcpm(((UnionSplashAd) adData).getAdInfo().ecpm, ecpm);
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionSplashAd) adData).getAdInfo(), secondData, "third_bidding_win");
                }


            } else if (adData instanceof UnionInteractionAd && secondData instanceof UnionInteractionAd) {

                if (adData != null && ((UnionInteractionAd) adData).getAdInfo() != null) {
                    long ecpm = (long) (Double.parseDouble(((UnionInteractionAd) secondData).getAdInfo().cpm) * 100);
                    ((UnionInteractionAd) adData).getKsInterstitialAd().setBidEcpm(((UnionInteractionAd) adData).getAdInfo().ecpm, ecpm);
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionInteractionAd) adData).getAdInfo(), secondData, "third_bidding_win");
                }
            } else if (adData instanceof UnionFeedAd && secondData instanceof UnionFeedAd) {


                if (adData != null && ((UnionFeedAd) adData).getAdInfo() != null) {
                    long ecpm = (long) (Double.parseDouble(((UnionFeedAd) secondData).getAdInfo().cpm) * 100);
                    ((UnionFeedAd) adData).getKsFeedAd().setBidEcpm(((UnionFeedAd) adData).getAdInfo().ecpm, ecpm);
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionFeedAd) adData).getAdInfo(), secondData, "third_bidding_win");
                }
            } else if (adData instanceof UnionFullScreenVideoAd) {
                // 全屏视频比价赢竞价赢上报
                if (adData != null && ((UnionFullScreenVideoAd) adData).getAdInfo() != null) {
                    // Falls back in order: the maximum cpm across slots, then the runner-up cpm,
                    // then the slot average when the value is not positive; all in hundredths.
                    long ecpm = (long) (AdSelector.getMaxCpmAcrossSlots() * 100);
                    if (secondData instanceof UnionFullScreenVideoAd)
                        ecpm = (long) (Double.parseDouble(((UnionFullScreenVideoAd) secondData).getAdInfo().cpm) * 100);
                    if (ecpm <= 0)
                        ecpm = (long) (AdTool.getAdTool().getAdxManager().getAvgCpm(adSlotId) * 100);

                    // The SDK object is looked for in ksFullScreenVideoAd, then ksFeedAd, then
                    // ksSplashScreenAd; a wrapper holding none of them gets no setBidEcpm call,
                    // but the win is still reported.
                    if (((FullScreenAdImpl) adData).ksFullScreenVideoAd != null) {
                        ((FullScreenAdImpl) adData).ksFullScreenVideoAd.setBidEcpm(((UnionFullScreenVideoAd) adData).getAdInfo().ecpm, ecpm);
                    } else if (((FullScreenAdImpl) adData).ksFeedAd != null) {
                        ((FullScreenAdImpl) adData).ksFeedAd.setBidEcpm(((UnionFullScreenVideoAd) adData).getAdInfo().ecpm, ecpm);
                    } else if (((FullScreenAdImpl) adData).ksSplashScreenAd != null) {
                        ((FullScreenAdImpl) adData).ksSplashScreenAd.setBidEcpm(((UnionFullScreenVideoAd) adData).getAdInfo().ecpm, ecpm);
                    }
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionFullScreenVideoAd) adData).getAdInfo(), secondData, "third_bidding_win");
                }

            }

        } catch (Exception e) {
            // Failures are reported with the localized message under the third_bidding_win event
            // name.
            AdEventReporter.reportThirdBiddingError("ks", adSlotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Tells the losing KS ad in secondData that it lost to adData, which may be null for reward
     * videos. reportAdExposureFailed receives 2 and a reason whose winEcpm is the winner's cpm
     * times 100 as an int. A branch is picked when either argument has the matching type, and any
     * exception becomes a third_bidding_loss error report.
     */
    public static void reportBiddingLoss(long adSlotId, Object adData, Object secondData) {
        try {
            if (adData instanceof UnionRewardVideoAd || secondData instanceof UnionRewardVideoAd) {
                // rewardAd 比价赢竞价输上报
                if (adData != null && ((UnionRewardVideoAd) adData).getAdInfo() != null) {
                    // As in the win report, a winner cpm of "1" becomes the lowest cpm for the
                    // winner's slot, and a BiddingHelper override of the price is written onto the
                    // losing ad's payload as costPrice and discount.
                    int lowCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) adData).getAdInfo().slotId);
                    double ecpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) adData).getAdInfo().cpm) ?  String.valueOf(lowCpm) :  ((UnionRewardVideoAd) adData).getAdInfo().cpm) * 100;

                    BiddingReportData reportData = BiddingHelper.resolveBiddingLoss("ks", ((UnionRewardVideoAd) adData), ((UnionRewardVideoAd) secondData));
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        ecpm = reportData.getReportCpm() * 100.0;
                        ((UnionRewardVideoAd) secondData).getAdInfo().costPrice = String.valueOf(ecpm / 100.0);
                        ((UnionRewardVideoAd) secondData).getAdInfo().discount = reportData.getSource();
                    }

                    AdExposureFailedReason reportParam = new AdExposureFailedReason();
                    // The int cast truncates; e.g. 1234.9 becomes 1234.
                    reportParam.winEcpm = (int) ecpm;
                    ((RewardVideoHolder) secondData).ksRewardVideoAd.reportAdExposureFailed(2, reportParam);
                    AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionRewardVideoAd) adData).getAdInfo(), (UnionRewardVideoAd) secondData, "third_bidding_loss");
                } else if (adData == null && secondData != null) {

                    // With no winner, the slot's average cpm is sent, in hundredths like the
                    // other branches.
                    double ecpm = AdTool.getAdTool().getAdxManager().getAvgCpm(adSlotId) * 100;

                    // With no winner, the losing ad is still told, and the report is sent with a
                    // null winner payload.
                    AdExposureFailedReason reportParam = new AdExposureFailedReason();
                    reportParam.winEcpm = (int) ecpm;
                    ((RewardVideoHolder) secondData).ksRewardVideoAd.reportAdExposureFailed(2, reportParam);
                    AdEventReporter.reportThirdBidding("ks", adSlotId, null, secondData, "third_bidding_loss");
                }


            } else if (adData instanceof UnionSplashAd || secondData instanceof UnionSplashAd) {
                // 开屏 比价赢竞价输上报
                double ecpm = Double.parseDouble(((UnionSplashAd) adData).getAdInfo().cpm) * 100;
                // Splash, interstitial and feed losses read the winner's cpm directly, so adData
                // must be present with a numeric cpm; otherwise the catch sends the error report
                // instead.
                AdExposureFailedReason reportParam = new AdExposureFailedReason();
                reportParam.winEcpm = (int) ecpm;
                ((UnionSplashAd) secondData).getKsSplashAd().reportAdExposureFailed(2, reportParam);
                AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionSplashAd) adData).getAdInfo(), (UnionSplashAd) secondData, "third_bidding_loss");


            } else if (adData instanceof UnionInteractionAd || secondData instanceof UnionInteractionAd) {
                // 插屏比价赢竞价输上报
                double ecpm = Double.parseDouble(((UnionInteractionAd) adData).getAdInfo().cpm) * 100;
                AdExposureFailedReason reportParam = new AdExposureFailedReason();
                reportParam.winEcpm = (int) ecpm;
                ((UnionInteractionAd) secondData).getKsInterstitialAd().reportAdExposureFailed(2, reportParam);
                AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionInteractionAd) adData).getAdInfo(), secondData, "third_bidding_loss");
            } else if (adData instanceof UnionFeedAd || secondData instanceof UnionFeedAd) {
                // 信息流 比价赢竞价输上报
                double ecpm = Double.parseDouble(((UnionFeedAd) adData).getAdInfo().cpm) * 100;
                AdExposureFailedReason reportParam = new AdExposureFailedReason();
                reportParam.winEcpm = (int) ecpm;
                ((UnionFeedAd) secondData).getKsFeedAd().reportAdExposureFailed(2, reportParam);
                AdEventReporter.reportThirdBidding("ks", adSlotId, ((UnionFeedAd) adData).getAdInfo(), secondData, "third_bidding_loss");


            } else if (adData instanceof UnionFullScreenVideoAd || secondData instanceof UnionFullScreenVideoAd) {
                // 全屏视频比价赢竞价输上报
                double ecpm = AdTool.getAdTool().getAdxManager().getAvgCpm(adSlotId) * 100;

                // The full-screen loss price starts at the slot average and is raised to the
                // winner's cpm when that is higher. E.g. an average of 5.0 gives 500, and a winner
                // at "8" raises it to 800.
                AdPayload adInfo = null;
                if (adData != null && ((UnionFullScreenVideoAd) adData).getAdInfo() != null) {
                    adInfo = ((UnionFullScreenVideoAd) adData).getAdInfo();
                    if (ecpm < Double.parseDouble(adInfo.cpm) * 100) {
                        ecpm = Double.parseDouble(adInfo.cpm) * 100;
                    }
                }
                if (ecpm <= 0)
                    ecpm = AdTool.getAdTool().getAdxManager().getAvgCpm(adSlotId) * 100;

                AdExposureFailedReason reportParam = new AdExposureFailedReason();
                reportParam.winEcpm = (int) ecpm;
                // The same lookup order as the win report: full-screen video, then feed, then
                // splash object.
                if (((FullScreenAdImpl) secondData).ksFullScreenVideoAd != null) {
                    ((FullScreenAdImpl) secondData).ksFullScreenVideoAd.reportAdExposureFailed(2, reportParam);
                } else if (((FullScreenAdImpl) secondData).ksFeedAd != null) {
                    ((FullScreenAdImpl) secondData).ksFeedAd.reportAdExposureFailed(2, reportParam);
                } else if (((FullScreenAdImpl) secondData).ksSplashScreenAd != null) {
                    ((FullScreenAdImpl) secondData).ksSplashScreenAd.reportAdExposureFailed(2, reportParam);
                }

                // Without a winner payload, a new AdPayload holding only cpm as ecpm / 100 is
                // reported; e.g. 500.0 gives "5.0".
                if (adInfo == null) {
                    adInfo = new AdPayload();
                    adInfo.cpm = "" + ecpm / 100;
                }

                AdEventReporter.reportThirdBidding("ks", adSlotId, adInfo, secondData, "third_bidding_loss");

            }

        } catch (Exception e) {
            e.getMessage();
            // Failures are reported with the localized message under the third_bidding_loss event
            // name.
            AdEventReporter.reportThirdBiddingError("ks", adSlotId, "third_bidding_loss", e.getLocalizedMessage());
        }



    }


    /**
     * Screen width in dp plus 0.5, so the int cast at the call sites rounds to the nearest dp.
     * Returns 640 when there is no context and treats a non-positive density as 1. E.g. 1080 px at
     * density 2.75 gives 392.7 + 0.5 = 393.2, which is cast to 393.
     */
    private static float getScreenDpWidth(Context context) {
        float width = 640f;
        if (context == null) return width;
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0)
            density = 1;
        width = (context.getResources().getDisplayMetrics().widthPixels / density) + 0.5f;
        return width;
    }

}
