/*
 * Connects the union ad layer to the NOAH SDK. It initializes the SDK once, loads feed, splash and
 * reward-video ads, and sends bidding win and loss notices to NOAH ad objects. init sets the
 * static initialized flag, and the splash and reward loaders check that flag before they request.
 * Each loader registers one anonymous NOAH listener per request. That listener turns a loaded ad
 * into an AdPayload, wraps it in a FeedAdImpl, SplashAdImpl or RewardVideoHolder, and passes it to
 * the caller's listener or, for bidding reward loads, to the AdLoadStrategy. The bidding methods
 * reach the NOAH ad through those wrappers and scale cpm values by 100 before sending prices.
 */
package com.lannevel.union.sdk.adapter;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.utils.InstalledPackagesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;
import com.noah.api.AdError;
import com.noah.api.BiddingInfo;
import com.noah.api.BiddingInfoList;
import com.noah.api.NativeAd;
import com.noah.api.NoahSdk;
import com.noah.api.NoahSdkConfig;
import com.noah.api.RewardedVideoAd;
import com.noah.api.SplashAd;
import com.noah.replace.ISplashRewardListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NOAH 广告 SDK 适配器，处理初始化、竞价上报与信息流/开屏/激励视频广告加载。
 */
public final class NoahAdapter {

    /**
     * Becomes true only after NoahSdk.init returns without throwing. The splash and reward loaders
     * turn requests away while it is false.
     */
    private static boolean initialized = false;

    /**
     * Tells a losing NOAH ad that another ad won. adInfo2 is the NOAH loser that receives the
     * notice, and adInfo1 is the winner, or null when no winner is known. The branch is picked by
     * whichever argument has the reward, splash or feed type, checked in that order. Each notice
     * carries a price scaled by 100 and a source name mapped from the winner's source. A
     * third_bidding_loss event is reported after the notice is sent.
     */
    public static void reportBiddingLoss(long reportSoltId, Object adInfo1, Object adInfo2) {
        try {
            // The reward branch needs adInfo2 to be a non-null RewardVideoHolder, because the
            // notice goes out through its noahRewardAd field.
            if (adInfo1 instanceof UnionRewardVideoAd || adInfo2 instanceof UnionRewardVideoAd) {
                if (adInfo1 != null && ((UnionRewardVideoAd) adInfo1).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) adInfo1).getAdInfo().slotId);
                    // A cpm string of exactly "1" is replaced by the slot's lowest cpm before
                    // parsing. A winner cpm of "2.5" gives 250.0. A cpm of "1" with a lowest cpm
                    // of 3 parses "3" and gives 300.0.
                    double reportCpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) adInfo1).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) adInfo1).getAdInfo().cpm) * 100.0;

                    // The cast truncates, so 250.0 becomes 250. This value is sent unless the loss
                    // data below carries a source.
                    int floorCpm = (int) reportCpm;
                    // Only the source and report cpm of the result are used, and only when the
                    // source is non-empty.
                    BiddingReportData lossInfo = BiddingHelper.resolveBiddingLoss("noah", (UnionRewardVideoAd) adInfo1, (UnionRewardVideoAd) adInfo2);

                    if (!TextUtils.isEmpty(lossInfo.getSource())) {
                        // The report cpm is scaled before the cast, so 3.75 becomes 375, and
                        // costPrice stores "3.75".
                        floorCpm = (int) (lossInfo.getReportCpm() * 100);
                        ((UnionRewardVideoAd) adInfo2).getAdInfo().costPrice = floorCpm / 100.0 + "";
                        ((UnionRewardVideoAd) adInfo2).getAdInfo().discount = lossInfo.getSource();
                    }

                    // Three winner sources are renamed for NOAH. Any other source, or a null one,
                    // leaves the name empty.
                    String sourceName = "";
                    if ("gdt".equals(((UnionRewardVideoAd) adInfo1).getAdInfo().source)) {
                        sourceName = "ylh";
                    } else if ("tt".equals(((UnionRewardVideoAd) adInfo1).getAdInfo().source)) {
                        sourceName = "tt";
                    } else if ("ks".equals(((UnionRewardVideoAd) adInfo1).getAdInfo().source)) {
                        sourceName = "kuai";
                    }

                    // The winner entry is built with result "1". sendNotification then gets false,
                    // the loser's own ecpm and 1.
                    BiddingInfo mediaBidding = BiddingInfo.newBuilder()
                            .setAdnName(sourceName)
                            .setPrice(floorCpm)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList biddingInfoList = BiddingInfoList.newBuilder().add(mediaBidding).build();
                    ((RewardVideoHolder) adInfo2).noahRewardAd.sendNotification(false,
                            ((UnionRewardVideoAd) adInfo2).getAdInfo().ecpm,
                            1,
                            biddingInfoList);
                    // The event is reported after sendNotification. If anything before it throws,
                    // the catch reports an error and this event is not sent.
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionRewardVideoAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_loss");
                } else if (adInfo1 == null && adInfo2 != null) {
                    // With no known winner, the slot's average cpm stands in as the winning price,
                    // in fen: 4.8 becomes 480.
                    double avg = AdTool.getAdTool().getAdxManager().getAvgCpm(reportSoltId);
                    int costCpm = (int) (avg * 100);

                    BiddingInfo mediaBidding = BiddingInfo.newBuilder()
                            .setAdnName("other")
                            .setPrice(costCpm)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList biddingInfoList = BiddingInfoList.newBuilder().add(mediaBidding).build();
                    ((RewardVideoHolder) adInfo2).noahRewardAd.sendNotification(false,
                            ((UnionRewardVideoAd) adInfo2).getAdInfo().ecpm,
                            1,
                            biddingInfoList);
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, null, adInfo2, "third_bidding_loss");
                }
            } else if ((adInfo1 instanceof UnionSplashAd || adInfo2 instanceof UnionSplashAd)) {
                // The splash loss is sent only when a winner with ad info is given, so a null
                // adInfo1 sends no notice. The winner's ecpm goes into the entry as it is, with no
                // scaling or string parsing.
                if (adInfo1 != null && ((UnionSplashAd) adInfo1).getAdInfo() != null) {
                    String sourceName = "";
                    if ("gdt".equals(((UnionSplashAd) adInfo1).getAdInfo().source)) {
                        sourceName = "ylh";
                    } else if ("tt".equals(((UnionSplashAd) adInfo1).getAdInfo().source)) {
                        sourceName = "tt";
                    } else if ("ks".equals(((UnionSplashAd) adInfo1).getAdInfo().source)) {
                        sourceName = "kuai";
                    }
                    BiddingInfo mediaBiddingInfo = BiddingInfo.newBuilder()
                            .setAdnName(sourceName)
                            .setPrice(((UnionSplashAd) adInfo1).getAdInfo().ecpm)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList biddingInfoList = BiddingInfoList.newBuilder().add(mediaBiddingInfo).build();
                    ((UnionSplashAd) adInfo2).getNoahSplashAd().sendNotification(false,
                            ((UnionSplashAd) adInfo2).getAdInfo().ecpm,
                            1,
                            biddingInfoList
                    );
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionSplashAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_loss");
                }
            } else if ((adInfo1 instanceof UnionFeedAd || adInfo2 instanceof UnionFeedAd)) {
                // The same "1" rule applies to the feed winner's cpm. A cpm of "2.5" gives a loss
                // price of 250. The feed SDK call takes the price directly, with no BiddingInfo
                // list.
                if (adInfo1 != null && ((UnionFeedAd) adInfo1).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) adInfo1).getAdInfo().slotId);
                    double winCpm = Double.parseDouble("1".equals(((UnionFeedAd) adInfo1).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionFeedAd) adInfo1).getAdInfo().cpm);

                    int floorCpm = (int) (winCpm * 100);

                    ((UnionFeedAd) adInfo2).getNoahFeedAd().sendLossNotification(floorCpm, 1);
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionFeedAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_loss");
                } else if (adInfo1 == null && adInfo2 != null) {
                    // Here too the average cpm is scaled before truncation, so 4.8 becomes 480.
                    double avg = AdTool.getAdTool().getAdxManager().getAvgCpm(reportSoltId) * 100;
                    ((UnionFeedAd) adInfo2).getNoahFeedAd().sendLossNotification((int) avg, 1);
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, null, adInfo2, "third_bidding_loss");
                }
            }
        } catch (Exception e) {
            // Any exception is reported here and not rethrown, including a failed cast of either
            // argument to the wrapper type a branch expects.
            AdEventReporter.reportThirdBiddingError("noah", reportSoltId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * Tells a winning NOAH ad, adInfo1, that it won. adInfo2 is the runner-up and may be null.
     * Unlike the loss path, the branch is picked only by adInfo1's type. The price sent is the
     * runner-up's price, or the slot's average cpm when there is no usable runner-up. The NOAH
     * ad's own ecpm is passed separately.
     */
    public static void reportBiddingWin(long reportSoltId, Object adInfo1, Object adInfo2) {
        try {
            // The reward branch also requires adInfo1 to be a RewardVideoHolder, because the win
            // notice uses its noahRewardAd.
            if (adInfo1 instanceof UnionRewardVideoAd) {
                if (adInfo1 != null && ((UnionRewardVideoAd) adInfo1).getAdInfo() != null) {
                    // The initial ecpm is overwritten in both branches below, so the entry price
                    // is always the second price or the average, never the winner's own ecpm.
                    int cpm = ((UnionRewardVideoAd) adInfo1).getAdInfo().ecpm;
                    double highestCpm = 0;
                    String sourceName = "";
                    if (adInfo2 != null && adInfo2 instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) adInfo2).getAdInfo() != null) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) adInfo2).getAdInfo().slotId);
                        // The "1" rule applies here as well. A runner-up cpm of "1.8" gives
                        // highestCpm 180.0.
                        double secondCpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) adInfo2).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) adInfo2).getAdInfo().cpm);
                        highestCpm = secondCpm * 100;

                        BiddingReportData bidReport = BiddingHelper.resolveBiddingWin("noah", (UnionRewardVideoAd) adInfo1, (UnionRewardVideoAd) adInfo2);

                        if ("gdt".equals(((UnionRewardVideoAd) adInfo2).getAdInfo().source)) {
                            sourceName = "ylh";
                        } else if ("tt".equals(((UnionRewardVideoAd) adInfo2).getAdInfo().source)) {
                            sourceName = "tt";
                        } else if ("ks".equals(((UnionRewardVideoAd) adInfo2).getAdInfo().source)) {
                            sourceName = "kuai";
                        }

                        if (!TextUtils.isEmpty(bidReport.getSource())) {
                            // A report cpm of 2.0 gives 200.0, and costPrice becomes "2.0" after
                            // dividing by 100 again.
                            highestCpm = bidReport.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) adInfo2).getAdInfo().costPrice = highestCpm / 100 + "";
                            ((UnionRewardVideoAd) adInfo2).getAdInfo().discount = bidReport.getSource();
                        }

                        cpm = (int) highestCpm;
                    } else {
                        // With no runner-up, the average cpm is scaled and the source name stays
                        // empty. An average of 3.25 gives 325.
                        highestCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(reportSoltId) * 100;
                        cpm = (int) highestCpm;
                    }

                    // The runner-up entry uses result "0". The win notice passes true, the
                    // winner's own ecpm and 0.
                    BiddingInfo biddingInfo0 = BiddingInfo.newBuilder()
                            .setResult("0")
                            .setAdnName(sourceName)
                            .setBidType("RTB")
                            .setPrice(cpm)
                            .build();
                    BiddingInfoList biddingInfoList1 = BiddingInfoList.newBuilder().add(biddingInfo0).build();
                    ((RewardVideoHolder) adInfo1).noahRewardAd.sendNotification(true,
                            ((UnionRewardVideoAd) adInfo1).getAdInfo().ecpm,
                            0,
                            biddingInfoList1);
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionRewardVideoAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_win");
                }
            } else if ((adInfo1 instanceof UnionSplashAd)) {
                if (adInfo1 != null && ((UnionSplashAd) adInfo1).getAdInfo() != null) {
                    // For splash, the runner-up's ecpm is sent unscaled. The price is 0 and the
                    // name empty when there is no runner-up with ad info.
                    int ecpm = ((UnionSplashAd) adInfo1).getAdInfo().ecpm;
                    int costCpm = 0;
                    String sourceName = "";
                    if (adInfo2 != null && adInfo2 instanceof UnionSplashAd && ((UnionSplashAd) adInfo2).getAdInfo() != null) {
                        if ("gdt".equals(((UnionSplashAd) adInfo2).getAdInfo().source)) {
                            sourceName = "ylh";
                        } else if ("tt".equals(((UnionSplashAd) adInfo2).getAdInfo().source)) {
                            sourceName = "tt";
                        } else if ("ks".equals(((UnionSplashAd) adInfo2).getAdInfo().source)) {
                            sourceName = "kuai";
                        }
                        costCpm = ((UnionSplashAd) adInfo2).getAdInfo().ecpm;
                    }
                    BiddingInfo biddingInfo = BiddingInfo.newBuilder()
                            .setResult("0")
                            .setAdnName(sourceName)
                            .setBidType("RTB")
                            .setPrice(costCpm)
                            .build();
                    BiddingInfoList biddingInfoList1 = BiddingInfoList.newBuilder().add(biddingInfo).build();
                    ((UnionSplashAd) adInfo1).getNoahSplashAd().sendNotification(true,
                            ecpm,
                            0,
                            biddingInfoList1);
                    AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionSplashAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_win");
                }
            } else if ((adInfo1 instanceof UnionFeedAd)) {
                // The default is the scaled average, so 3.25 gives 325. It is replaced by the
                // runner-up's ecpm when adInfo2 has ad info. adInfo2 is cast without a type check,
                // so a non-feed object ends in the catch.
                int price = (int) (AdTool.getAdTool().getAdxManager().getAvgCpm(reportSoltId) * 100);
                if (adInfo2 != null && ((UnionFeedAd) adInfo2).getAdInfo() != null) {
                    price = ((UnionFeedAd) adInfo2).getAdInfo().ecpm;
                }
                ((UnionFeedAd) adInfo1).getNoahFeedAd().sendWinNotification(price);
                AdEventReporter.reportThirdBidding("noah", reportSoltId, ((UnionFeedAd) adInfo1).getAdInfo(), adInfo2, "third_bidding_win");
            }
        } catch (Exception e) {
            e.getMessage();
            AdEventReporter.reportThirdBiddingError("noah", reportSoltId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Starts the NOAH SDK once, with mediaId as the app key. The outer settings give the SDK
     * device values: empty identifiers, a null hardware address, the OAID from GlobalConfig, and a
     * filtered list of installed packages. The result is reported as init 1 or 0.
     */
    public static void init(Application app, String mediaId) {
        try {
            // An empty mediaId, or an earlier successful init, returns without any report.
            if (TextUtils.isEmpty(mediaId) || initialized) {
                return;
            }

            // Each override below supplies the value handed back to the SDK for that device query.
            NoahSdk.init(app, new NoahSdkConfig.Builder()
                            .setAppKey(mediaId)
                            .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                                // Both device-id overloads return an empty string, whatever the
                                // slot index.
                                @Override
                                public String getDeviceId(TelephonyManager tm) {
                                    return "";
                                }

                                @Override
                                public String getDeviceId(TelephonyManager tm, int slotIndex) {
                                    return "";
                                }

                                // Both IMEI overloads likewise return an empty string.
                                @Override
                                public String getImei(TelephonyManager tm) {
                                    return "";
                                }

                                @Override
                                public String getImei(TelephonyManager tm, int slotIndex) {
                                    return "";
                                }

                                // Returns null for every network interface.
                                @Override
                                public byte[] getHardwareAddress(NetworkInterface networkInterface) {
                                    return null;
                                }

                                // Both OAID getters read the same GlobalConfig value.
                                @Override
                                public String getOAID() {
                                    String oaid = GlobalConfig.getOAID();
                                    return oaid;
                                }

                                @Override
                                public String getOAID2() {
                                    return GlobalConfig.getOAID();
                                }

                                // Returns an empty string for any WifiInfo.
                                @Override
                                public String getMacAddress(WifiInfo wifiInfo) {
                                    return "";
                                }

                                @Override
                                public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
                                    // Only packages known to InstalledPackagesHelper are returned. A
                                    // package whose lookup fails, for example because it has since
                                    // been uninstalled, is skipped.
                                    List<PackageInfo> packages = new ArrayList<>();
                                    try {
                                        // The flags argument is ignored, and each name is looked
                                        // up with flags 0.
                                        List<String> list = InstalledPackagesHelper.getInstance().getInstalledPackages(app);
                                        for (String pname : list) {
                                            try {
                                                packages.add(pm.getPackageInfo(pname, 0));
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // If the helper itself throws, the packages collected so
                                        // far are still returned, and that may be an empty list.
                                        e.printStackTrace();
                                    }
                                    return packages;
                                }

                                // Always answers true.
                                @Override
                                public boolean grantOaidPermission() {
                                    return true;
                                }
                            })
                            .build(),
                    new com.noah.api.GlobalConfig.Builder().build()
            );

            // It is set only after init returns. If init throws, the flag stays false, the failure
            // is reported below, and a later call tries again.
            initialized = true;
            AdEventReporter.reportInit("noah", 1, "");
        } catch (Exception e) {
            // A null exception message is reported as an empty string.
            AdEventReporter.reportInit("noah", 0, e.getMessage() != null ? e.getMessage() : "");
            e.printStackTrace();
        }
    }

    // ==================== 信息流广告 ====================

    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, final AdLoadStrategy strategy, final String source, final boolean preload) {
        // Requests feed ads for the slot's unit id. The SDK may answer through either onAdLoaded
        // overload, and each loaded ad becomes a FeedAdImpl carrying slot data. The slot is
        // reported as a real NOAH slot before the request. This loader makes no initialized check.
        AdEventReporter.reportRealSlot(slot, "noah");
        // The listener is a new object for each call, so its fields below belong to this one
        // request.
        NativeAd.getAd(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), new NativeAd.AdListener() {
            // This is set only by the single-ad onAdLoaded; the ads of the list overload are kept
            // by their NOAH ad in listedAds. Click, show and close callbacks act through them.
            private FeedAdImpl feedAd;
            // Maps each NativeAd from the list overload to its wrapper, so later callbacks can
            // find the wrapper by the ad they receive.
            private final Map<NativeAd, FeedAdImpl> listedAds = new HashMap<>();
            // A single flag for the whole request, so a download start is reported at most once
            // per load, even with several listed ads.
            private boolean isAppDownloadTrackedFeed = false;

            @Override
            public void onAdLoaded(NativeAd ad) {
                // A null ad is a miss. A strategy that has not finished gets startLoad("noah"),
                // and otherwise the listener gets -1. The 60008 error is reported in both cases.
                if (ad == null) {
                    if (strategy == null || strategy.isLoadDone()) {
                        if (listener != null) {
                            listener.onError(-1, "请求NOAH信息流模版广告无返回数据");
                        }
                    } else {
                        strategy.startLoad("noah");
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    return;
                }

                // Layout size and template come from the slot, and this payload builder fills the
                // rest from the NOAH ad.
                AdPayload adInfo = AdPayload.fromNoahNative(slot.getSlotId(), slot.getUnitId(), ad);
                adInfo.origin = source;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.layoutType = slot.getTemplate();
                adInfo.weight = slot.getExpressViewWidth();
                adInfo.scale = slot.getExpressViewHeight();
                try {
                    // With wf_switch "2", the SDK price is used directly. A price of 1234.0 gives
                    // ecpm 1234 and cpm "12.34". Otherwise only cpm is taken from the slot.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = (int) ad.getPrice();
                        // String.format uses the default locale, so a comma decimal separator is
                        // turned back into a dot.
                        String cpm = String.format("%.2f", Float.valueOf((float) ad.getPrice() / 100f)).replace(",", ".");
                        adInfo.cpm = cpm;
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                adInfo.rank = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                adInfo.index = slot.getRty_cn();
                // Stored in the field so click, show and close callbacks can find this ad.
                feedAd = new FeedAdImpl(ad, adInfo, preload, slot);
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                unionFeedAds.add(feedAd);
                // The fill is reported before the listener receives the list.
                AdEventReporter.reportFill(adInfo);
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }

            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                // A null or empty list is treated like a null single ad: the same fallback and the
                // same 60008 report.
                if (ads == null || ads.size() == 0) {
                    if (strategy == null || strategy.isLoadDone()) {
                        if (listener != null) {
                            listener.onError(-1, "请求NOAH信息流模版广告无返回数据");
                        }
                    } else {
                        strategy.startLoad("noah");
                    }
                    AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    return;
                }

                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                // Each ad gets its own payload, wrapper, map entry and fill report. The listener
                // is called once, with the whole list.
                for (int i = 0; i < ads.size(); i++) {
                    AdPayload adInfo = AdPayload.fromNoahNative(slot.getSlotId(), slot.getUnitId(), ads.get(i));
                    adInfo.origin = source;
                    adInfo.appInfo = slot.getAppInfo();
                    adInfo.webInfo = slot.getWebInfo();
                    adInfo.layoutType = slot.getTemplate();
                    adInfo.weight = slot.getExpressViewWidth();
                    adInfo.scale = slot.getExpressViewHeight();
                    try {
                        if ("2".equals(slot.getWf_switch())) {
                            // Every ad in the list gets its own price.
                            adInfo.ecpm = (int) ads.get(i).getPrice();
                            String cpm = String.format("%.2f", Float.valueOf((float) ads.get(i).getPrice() / 100f)).replace(",", ".");
                            adInfo.cpm = cpm;
                        } else {
                            adInfo.cpm = slot.getCpm();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    adInfo.rank = slot.getWf_switch();
                    adInfo.wfSort = slot.getWf_sort();
                    adInfo.validTime = slot.getValid_time();
                    adInfo.index = slot.getRty_cn();
                    FeedAdImpl feedAdImpl = new FeedAdImpl(ads.get(i), adInfo, preload, slot);
                    listedAds.put(ads.get(i), feedAdImpl);
                    unionFeedAds.add(feedAdImpl);
                    AdEventReporter.reportFill(adInfo);
                }

                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }

            @Override
            public void onAdError(AdError error) {
                // The error path uses the same fallback rule. A null error becomes code 0 and an
                // empty message.
                if (strategy == null || strategy.isLoadDone()) {
                    if (listener != null) {
                        listener.onError(error != null ? error.getErrorCode() : 0, error != null ? error.getErrorMessage() : "");
                    }
                } else {
                    strategy.startLoad("noah");
                }
                if (error != null) {
                    // The slot error is reported only for a non-null error on a non-preload
                    // request.
                    if (!preload) {
                        AdEventReporter.reportSlotError(slot, "noah", 60007, error.getErrorCode() + ":" + error.getErrorMessage());
                    }
                }
            }

            @Override
            public void onAdClicked(NativeAd view) {
                // The single-ad field takes precedence. Otherwise the wrapper is looked up by ad,
                // and an unknown ad yields null, which skips the work below.
                FeedAdImpl feedAd = this.feedAd != null ? this.feedAd : listedAds.get(view);
                if (feedAd != null) {
                    AdEventReporter.reportAdClick(feedAd.getAdInfo());
                    if (feedAd.getInteractionListener() != null) {
                        feedAd.getInteractionListener().onAdClick(null);
                    }
                    // App ads report a download start and are cached with GdtAdapter under their
                    // package name. Both happen on the first click only.
                    if (feedAd.getAdInfo() != null && feedAd.getAdInfo().isApp && !isAppDownloadTrackedFeed) {
                        AdEventReporter.reportDownloadStart(feedAd.getAdInfo());
                        GdtAdapter.cacheAdInfo(feedAd.getAdInfo().packageName, feedAd.getAdInfo());
                        isAppDownloadTrackedFeed = true;
                    }
                }
            }

            @Override
            public void onAdShown(NativeAd view) {
                FeedAdImpl feedAd = this.feedAd != null ? this.feedAd : listedAds.get(view);
                if (feedAd != null && feedAd.getInteractionListener() != null) {
                    feedAd.getInteractionListener().onAdShow(null);
                }
                // Show is reported only for non-preload loads, but impression is reported on every
                // show. Each show then triggers a feed waterfall preload for the slot.
                if (!preload && feedAd != null) {
                    AdEventReporter.reportAdShow(feedAd.getAdInfo());
                }
                AdEventReporter.reportAdImpress(feedAd.getAdInfo());
                AdCache.getInstance().preloadFeedWf(slot);
            }

            @Override
            public void onAdClosed(NativeAd view) {
                FeedAdImpl feedAd = this.feedAd != null ? this.feedAd : listedAds.get(view);
                // Closing the ad is passed to the wrapper's dislike callback with 1, an empty
                // string and true.
                if (feedAd != null && feedAd.getDislikeCallback() != null) {
                    feedAd.getDislikeCallback().onSelected(1, "", true);
                }
            }

            // Download status and generic ad events are received but ignored.
            @Override
            public void onDownloadStatusChanged(NativeAd view, int status) {
            }

            @Override
            public void onAdEvent(NativeAd view, int what, Object extra) {
            }
        });
    }

    // ==================== 开屏广告 ====================

    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, final AdLoadStrategy strategy, final String source, long loadTime, final boolean preload) {
        // Requires a slot and a finished init. An uninitialized SDK with an unfinished strategy
        // hands off through startLoad("noah"). Otherwise, including a null slot, the listener gets
        // 60001.
        if (slot == null || !initialized) {
            if (!initialized && strategy != null && !strategy.isLoadDone()) {
                strategy.startLoad("noah");
            } else if (listener != null) {
                listener.onError(60001, "noah请求开屏广告错误");
            }
            // The reported code is 60006 when uninitialized and 60001 when only the slot is
            // missing. A missing slot is reported with slot id 0.
            AdEventReporter.reportAdError((slot == null ? 0 : slot.getSlotId()), "noah", !initialized ? 60006 : 60001, "");
            return;
        }
        AdEventReporter.reportRealSlot(slot, "noah");
        // One wrapper per request. onAdLoaded fills it, and the show, click, skip and time-over
        // callbacks read its ad info.
        final SplashAdImpl splashAd = new SplashAdImpl("noah");
        SplashAd.getAd(AdUnionTool.getAdTool().getContext(), null, slot.getUnitId(), new SplashAd.AdListener() {
            // Limits the download-start report and the package cache to the first click on this
            // splash ad.
            private boolean isAppDownloadTracked = false;

            @Override
            public void onAdLoaded(SplashAd ad) {
                // A null ad follows the same fallback as errors. The 60008 report is skipped for
                // preload requests.
                if (ad == null) {
                    if (strategy == null || strategy.isLoadDone()) {
                        if (listener != null) {
                            listener.onError(-1, "noah请求开屏广告无返回数据");
                        }
                    } else {
                        strategy.startLoad("noah");
                    }
                    if (preload) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    }
                    return;
                }

                AdPayload adInfo = AdPayload.fromNoahSplashAd(slot.getSlotId(), slot.getUnitId(), ad);
                adInfo.origin = source;
                try {
                    // Prices follow the same rule as feed. A price of 850.0 gives ecpm 850 and cpm
                    // "8.50". A pricing exception leaves the payload unchanged.
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = (int) ad.getPrice();
                        String cpm = String.format("%.2f", Float.valueOf((float) ad.getPrice() / 100f)).replace(",", ".");
                        adInfo.cpm = cpm;
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e) {
                }
                adInfo.wfSort = slot.getWf_sort();
                adInfo.rank = slot.getWf_switch();
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.unitId = slot.getUnitId();
                adInfo.validTime = slot.getValid_time();
                // Elapsed load time: a fetch that started at 1000 ms and loaded at 1350 ms gives
                // 350.
                adInfo.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                splashAd.setAdInfo(adInfo);
                splashAd.setNoahSplashAd(ad);
                AdEventReporter.reportFill(adInfo);
                // It is reset after the fill report, so only that report carries the elapsed time.
                adInfo.createTime = 0;
                if (listener != null) {
                    listener.onLoad(splashAd);
                }
            }

            // The slot error is reported unless this is a preload request. Then the strategy is
            // handed control, or the listener gets the SDK code with a prefixed message.
            @Override
            public void onAdError(AdError error) {
                error.toString();
                if (!preload) {
                    AdEventReporter.reportSlotError(slot, "noah", 60007, error.getErrorCode() + ":" + error.getErrorMessage());
                }
                if (strategy == null || strategy.isLoadDone()) {
                    if (listener != null) {
                        listener.onError(error.getErrorCode(), "noah请求开屏广告失败:" + error.getErrorMessage());
                    }
                } else {
                    strategy.startLoad("noah");
                }
            }

            @Override
            public void onAdShown(SplashAd ad) {
                ad.getAdId();
                // The impression is reported before the interaction listener is told.
                AdEventReporter.reportAdImpress(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onAdClicked(SplashAd ad) {
                ad.getAdId();
                AdEventReporter.reportAdClick(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdClick(null);
                }
                // App ads report a download start and are cached under their package name on the
                // first click only.
                if (splashAd.getAdInfo() != null && splashAd.getAdInfo().isApp && !isAppDownloadTracked) {
                    AdEventReporter.reportDownloadStart(splashAd.getAdInfo());
                    GdtAdapter.cacheAdInfo(splashAd.getAdInfo().packageName, splashAd.getAdInfo());
                    isAppDownloadTracked = true;
                }
            }

            // A skip is reported and then forwarded to the interaction listener.
            @Override
            public void onAdSkip(SplashAd ad) {
                AdEventReporter.reportSkip(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdSkip();
                }
            }

            // Time over is reported and forwarded in the same order as a skip.
            @Override
            public void onAdTimeOver(SplashAd ad) {
                AdEventReporter.reportTimeOver(splashAd.getAdInfo());
                if (splashAd.getInteractionListener() != null) {
                    splashAd.getInteractionListener().onAdTimeOver();
                }
            }

            // The landing-page, intercept, extra-stat and reward callbacks below are left empty.
            @Override
            public void onSplashLpShow(boolean isShow) {
            }

            @Override
            public void onInterceptClick(int position, Map<String, String> customData) {
            }

            @Override
            public void onAdExtraStat(int extraType, String stat, Map<String, String> customData) {
            }

            @Override
            public void onAdReward(ISplashRewardListener rewardListener) {
            }
        });
    }

    // ==================== 激励视频广告 ====================

    public static void loadRewardVideoAd(final UnionAdSlot slot, final AdRequest request) {
        // A null request returns without any callback or report. When a reward ad loads, it goes
        // to the strategy for bidding requests and to the reward listener otherwise.
        if (request == null) return;
        // As on an SDK error below, a strategy is told 60006 and may move on; without one, the
        // listener gets it.
        if (slot == null || !initialized) {
            if (request.strategy != null) {
                if (!request.strategy.onError(60006, "noah请求激励视频广告错误")) {
                    request.strategy.startLoad("noah");
                }
            } else if (request.rewardListener != null) {
                request.rewardListener.onError(60006, "noah请求激励视频广告错误");
            }
            // Bidding requests skip the error report.
            if (request.isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError((slot == null ? 0 : slot.getSlotId()), "noah", !initialized ? 60006 : 60001, "");
            }
            return;
        }
        // A bidding request whose unit already has a cached ad stops before any SDK call. Only the
        // strategy is told, with 60007, and a missing strategy means no one is told.
        if (request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            if (request.strategy != null) {
                if (!request.strategy.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                    request.strategy.startLoad("noah");
                }
            }
            return;
        }
        // Each reward request asks for exactly one ad.
        slot.setAdCount(1);
        // The request flag decides whether the slot is cached or reported.
        AdEventReporter.cacheOrReportSlot(slot, "noah", request.isBidding);
        // A single holder per request. It is filled on load, and every later callback reads its ad
        // info.
        final RewardVideoHolder videoHolder = new RewardVideoHolder("noah");
        RewardedVideoAd.getAd(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), new RewardedVideoAd.AdListener() {
            // Start of the show, used to measure exposure on close.
            private long currentTimeMillis = 0L;

            @Override
            public void onRewarded(RewardedVideoAd ad) {
                if (videoHolder.getAdInteractionListener() != null) {
                    // The second argument is 2 when AdCache.twoStepReward is set and 1
                    // otherwise.
                    videoHolder.getAdInteractionListener().onRewardVerify(true, AdCache.twoStepReward ? 2 : 1, 0, "");
                }
                // The reward is reported whether or not an interaction listener is set.
                AdEventReporter.reportAdReward(videoHolder.getAdInfo());
            }

            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                // A null ad falls back to the strategy, or the listener gets -1. Only non-bidding
                // requests report 60008.
                if (ad == null) {
                    if (request.strategy == null || request.strategy.isLoadDone()) {
                        if (request.rewardListener != null) {
                            request.rewardListener.onError(-1, "请求noah激励视频广告无返回数据");
                        }
                    } else {
                        request.strategy.startLoad("noah");
                    }
                    if (request.isBidding) {
                        slot.getSlotId();
                    } else {
                        AdEventReporter.reportAdError(slot.getSlotId(), "noah", 60008, "");
                    }
                    return;
                }
                AdPayload adInfo = AdPayload.fromNoahRewardVideo(slot.getSlotId(), slot.getUnitId(), ad);
                adInfo.origin = request.origin;
                adInfo.appInfo = slot.getAppInfo();// 应用信息
                adInfo.webInfo = slot.getWebInfo();
                adInfo.rank = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                // Elapsed fetch time, kept only for the fill report and cleared after it.
                adInfo.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.pageIndex = slot.getReq_count();
                adInfo.index = slot.getRty_cn();
                adInfo.showing = slot.isIs_force();
                adInfo.source = "noah";
                try {
                    // The same price rule as feed and splash: a price of 500.0 gives ecpm 500 and
                    // cpm "5.00".
                    if ("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = (int) ad.getPrice();
                        String cpm = String.format("%.2f", Float.valueOf((float) ad.getPrice() / 100f)).replace(",", ".");
                        adInfo.cpm = cpm;
                    } else {
                        adInfo.cpm = slot.getCpm();
                    }
                } catch (Exception e) {
                }
                // The holder must hold the ad before isCached, which reads noahRewardAd.
                videoHolder.setAdInfo(adInfo);
                videoHolder.noahRewardAd = ad;
                // A bidding load whose session id matches a cached reward ad is dropped. It is
                // reported as a same fill, and the strategy gets 60007. A non-bidding load
                // continues even on a match.
                boolean beCached = isCached(slot.getSlotId(), videoHolder.noahRewardAd);
                if (request.isBidding && beCached) {
                    AdEventReporter.reportFillSame(adInfo);
                    if (request.strategy != null) {
                        if (!request.strategy.onError(60007, "noah请求激励视频广告成功、存在相同的物料，不做缓存")) {
                            request.strategy.startLoad("noah");
                        }
                    }
                    return;
                }
                AdEventReporter.reportFill(adInfo);
                adInfo.createTime = 0;
                // Non-bidding loads report a show right at load time.
                if (!request.isBidding) {
                    AdEventReporter.reportAdShow(adInfo);
                }
                // Only bidding requests with a strategy give the holder to the strategy. All
                // others go to the reward listener, if one is set.
                if (request.strategy != null && request.isBidding) {
                    request.strategy.onAdLoaded(videoHolder);
                } else if (request.rewardListener != null) {
                    request.rewardListener.onLoad(videoHolder);
                }
            }

            @Override
            public void onAdShown(RewardedVideoAd ad) {
                Double.valueOf(ad.getPrice());
                // Overwritten on each show, so the duration on close counts from the latest show.
                this.currentTimeMillis = System.currentTimeMillis();
                AdEventReporter.reportAdImpress(videoHolder.getAdInfo());
                if (videoHolder.getAdInteractionListener() != null) {
                    videoHolder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdClicked(RewardedVideoAd ad) {
                if (videoHolder.getAdInteractionListener() != null) {
                    // A click is forwarded as a video-bar click before the click is reported.
                    videoHolder.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportAdClick(videoHolder.getAdInfo());
            }

            @Override
            public void onAdClosed(RewardedVideoAd ad) {
                try {
                    // The order is: the again dialog, the close report, the exposure duration,
                    // then the video preload. A show at 5000 ms and a close at 35000 ms report
                    // 30000. Any exception stops the remaining steps and is swallowed.
                    FeedDialogUtils.showAgainDialog(videoHolder.getAdInteractionListener(), videoHolder.getAdInfo());
                    AdEventReporter.reportAdClose(videoHolder.getAdInfo());
                    long currentTimeMillis = System.currentTimeMillis() - this.currentTimeMillis;
                    AdEventReporter.reportExposure(videoHolder.getAdInfo(), currentTimeMillis);
                    AdSlotDispatcher.preloadVideoAds(videoHolder.getAdInfo());
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onVideoStart(RewardedVideoAd ad) {
            }

            @Override
            public void onVideoEnd(RewardedVideoAd ad) {
                // Video completion is forwarded and then reported.
                if (videoHolder.getAdInteractionListener() != null) {
                    videoHolder.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportAdComplete(videoHolder.getAdInfo());
            }

            @Override
            public void onAdError(AdError error) {
                error.toString();
                // Only non-bidding requests report the slot error. Then a strategy that returns
                // false from onError gets startLoad("noah"), and without a strategy the listener
                // gets the SDK error.
                if (!request.isBidding) {
                    AdEventReporter.reportSlotError(slot, "noah", 60007, error.toString());
                }
                if (request.strategy != null) {
                    if (!request.strategy.onError(error.getErrorCode(), error.getErrorMessage())) {
                        request.strategy.startLoad("noah");
                    }
                } else if (request.rewardListener != null) {
                    request.rewardListener.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Returns true when the ad's session id equals the requestId of any reward ad cached for
     * slotId. It checks three caches in order: rewardAds, biddingRewardAds, then
     * newBiddingRewardAds, and stops at the first match.
     */
    static boolean isCached(long slotId, RewardedVideoAd dto) {
        try {
            String rew = dto.getSessionId();
            // Each map is skipped when it is null, empty, has no key for slotId, or holds a null
            // or empty list for it.
            if (AdCache.rewardAds != null && AdCache.rewardAds.size() > 0
                    && AdCache.rewardAds.containsKey(slotId)
                    && AdCache.rewardAds.get(slotId) != null && AdCache.rewardAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCache.rewardAds.get(slotId).size(); i++) {
                    if (rew.equals(AdCache.rewardAds.get(slotId).get(i).getAdInfo().requestId)) {
                        return true;
                    }
                }
            }
            if (AdCache.biddingRewardAds != null && AdCache.biddingRewardAds.size() > 0
                    && AdCache.biddingRewardAds.containsKey(slotId)
                    && AdCache.biddingRewardAds.get(slotId) != null && AdCache.biddingRewardAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCache.biddingRewardAds.get(slotId).size(); i++) {
                    if (rew.equals(AdCache.biddingRewardAds.get(slotId).get(i).getAdInfo().requestId)) {
                        return true;
                    }
                }
            }
            if (AdCache.newBiddingRewardAds != null && AdCache.newBiddingRewardAds.size() > 0
                    && AdCache.newBiddingRewardAds.containsKey(slotId)
                    && AdCache.newBiddingRewardAds.get(slotId) != null && AdCache.newBiddingRewardAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCache.newBiddingRewardAds.get(slotId).size(); i++) {
                    if (rew.equals(AdCache.newBiddingRewardAds.get(slotId).get(i).getAdInfo().requestId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception yields false. A null session id, for example, throws on equals and
            // lands here.
            e.getMessage();
        }
        return false;
    }
}
