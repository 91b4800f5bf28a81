/*
 * Connects the union ad layer to the GDT SDK. It starts the SDK with privacy switches, loads each
 * ad format (full-screen, reward video, native and express feed, banner, interstitial, splash,
 * draw video) and fills an AdPayload from slot settings and the SDK's ECPM. Each result goes
 * either to a bidding AdLoadStrategy or to the caller's listener, and bidding outcomes go back to
 * GDT as win or loss notifications priced in cents. It also drives GDT APK download prompts and
 * install events. State is static: the SDK start flag and appId, the APK manager and latest APK, a
 * weak package-keyed cache of clicked app ads, and one show timestamp shared by the full-screen
 * ads.
 */
package com.lannevel.union.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.adx.sdk.base.AdConstant;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.bidcheck.AdGuard;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.ad.AdRequest;
import com.lannevel.union.sdk.ad.BannerAdImpl;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.FeedAdImpl;
import com.lannevel.union.sdk.ad.FullScreenAdImpl;
import com.lannevel.union.sdk.ad.InteractionAdImpl;
import com.lannevel.union.sdk.ad.RewardVideoCallback;
import com.lannevel.union.sdk.ad.RewardVideoHolder;
import com.lannevel.union.sdk.ad.SplashAdImpl;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdSelector;
import com.lannevel.union.sdk.dispatch.AdSlotDispatcher;
import com.lannevel.union.sdk.dispatch.BiddingHelper;
import com.lannevel.union.sdk.dispatch.MaterialChecker;
import com.lannevel.union.sdk.dispatch.ValidityChecker;
import com.lannevel.union.sdk.dispatch.WaterfallUtil;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadStrategy;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.DownloadUtils;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.PkgInstallUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.utils.ViewUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.dfa.GDTApk;
import com.qq.e.ads.dfa.GDTApkManager;
import com.qq.e.ads.dfa.IGDTApkListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 广点通(GDT) 适配器。
 *
 * <p>封装 GDT SDK 交互，管理 APK 管理器、广告缓存、初始化状态等。
 */
public final class GdtAdapter {

    // ==================== APK 管理 ====================

    private static GDTApkManager apkManager;
    /**
     * Latest APK from the manager, set only inside the delayed runnable in onApkLoad; installApk
     * installs only when the requested package equals this APK's package.
     */
    private static GDTApk currentApk;
    /**
     * Package of the last APK handled after the delay; when the next delayed callback brings the
     * same package, the install check and uninstall event are skipped, so consecutive repeats
     * report once.
     */
    private static String lastPackageName = "";

    // ==================== SDK 初始化 ====================

    private static boolean sdkStarted;
    /**
     * Written only in onStartSuccess, so it stays unset until a start succeeds; initSdk compares
     * it with the incoming id to decide on re-initialisation, and loadRewardVideo passes it into
     * the server-side verification custom data.
     */
    private static String appId;

    // ==================== 原生广告 ====================

    private static NativeUnifiedAD nativeFeedAd;

    // ==================== 缓存 ====================

    private static WeakHashMap<String, AdPayload> adInfoCache;

    // ==================== 通用 ====================

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One timestamp shared by the full-screen video, reward video and interstitial callbacks:
     * opening stamps it, and closing subtracts it to get the show duration. If two of these ads
     * overlap, the duration runs from whichever opened last.
     */
    private static long lastShowTime;

    // ==================== APK 管理 ====================

    /**
     * 初始化 GDT APK 管理器。
     */
    public static void initApkManager(Activity activity) {
        // Any exception while scheduling is swallowed, so a failed setup leaves apkManager as it
        // was and later loadApk calls do nothing.
        try {
            // Same source gate as loadApk; when GDT downloads are not allowed, no manager is
            // created at all.
            if (!DownloadUtils.isSourceAllowed("gdt")) {
                return;
            }
            // The manager is built on the main looper. A loadApk call from elsewhere that runs
            // before this runnable finds apkManager still null and returns without loading.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each call replaces the static manager, so only the most recently built one
                    // is used by loadApk and installApk.
                    apkManager = new GDTApkManager(activity, new IGDTApkListener() {
                        @Override
                        public void onApkLoad(final GDTApk gdtApk) {
                            try {
                                String packageName = gdtApk.getPackageName();
                                gdtApk.getAppName();
                                // The package is marked as a download right away, before the
                                // delay, so the mark exists even if the delayed check never runs.
                                PkgInstallUtils.cacheDownloadInfo(packageName, true);
                                // 延迟检测安装状态
                                long delay = AdTool.getAdTool().getAdxManager().getInstalledStatusTime();
                                // The install check waits for the ADX-configured interval so the
                                // user has time to install; the runnable then runs on the main
                                // thread.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // currentApk is published only after the delay, so
                                        // installApk called during the wait still sees the
                                        // previous APK or null.
                                        currentApk = gdtApk;
                                        try {
                                            // Persists the APK details under a per-package key,
                                            // for example package "a.b" gives key
                                            // "gdt_download_a.b"; a later APK with the same
                                            // package overwrites the stored map.
                                            HashMap<String, String> info = buildApkInfoMap(gdtApk);
                                            String cacheKey = "gdt_download_" + packageName;
                                            SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(
                                                    AdTool.getAdTool().getContext());
                                            sp.putHashMap(cacheKey, info);
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                        // Runs after the persistence step on purpose, so a
                                        // repeated package still refreshes its stored details but
                                        // does not fire a second uninstall event.
                                        if (lastPackageName.equals(packageName)) {
                                            return;
                                        }
                                        lastPackageName = packageName;
                                        try {
                                            // The uninstall event fires only when the package is
                                            // not installed and both AdUnionTool and its install
                                            // listener exist; if either is missing, nothing is
                                            // reported.
                                            boolean installed = PkgInstallUtils.isAPKInstalled(gdtApk.getPackageName());
                                            AdUnionTool tool = AdUnionTool.getAdTool();
                                            if (tool != null && !installed) {
                                                InstallCallbackListener listener = tool.getInstallListener();
                                                if (listener != null) {
                                                    // A fresh map is built here, so its
                                                    // download_timestamp is the time of this check
                                                    // rather than the one just persisted.
                                                    HashMap<String, String> downloadInfo = buildApkInfoMap(gdtApk);
                                                    gdtApk.getAppName();
                                                    gdtApk.getPackageName();
                                                    // The event is first reported through
                                                    // AdEventReporter and then handed to the host
                                                    // listener with event code 101 and source "gdt".
                                                    AdEventReporter.reportDownloadUninstall(downloadInfo, "gdt", gdtApk.getPackageName());
                                                    listener.onAdEvent(101, "gdt", downloadInfo);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                    }
                                }, delay);
                            } catch (Exception e) {
                                // Failures while reading the APK or scheduling the check are only
                                // printed; the APK is not retried.
                                e.getMessage();
                                e.printStackTrace();
                            }
                        }

                        // Errors from the APK manager are read here but not reported or retried.
                        @Override
                        public void onError(AdError error) {
                            error.getErrorCode();
                            error.getErrorMsg();
                        }
                    });
                    // Runs right after the manager is assigned on the same main-thread pass, so
                    // this first load always finds a manager.
                    loadApk();
                }
            });
        } catch (Exception e) {
            // Exceptions raised while posting are discarded, so the caller gets no signal that
            // setup failed.
            e.getMessage();
        }
    }

    /**
     * 拉取 GDT APK 资源。
     */
    public static void loadApk() {
        // When GDT is not an allowed download source, no APK is fetched even if a manager already
        // exists.
        if (!DownloadUtils.isSourceAllowed("gdt")) {
            return;
        }
        // A null manager, meaning initApkManager's runnable has not run or never will, makes this
        // a silent no-op.
        if (apkManager != null) {
            apkManager.loadGDTApk();
        }
    }

    /**
     * 构建 APK 信息 Map，用于 SharedPreferences 持久化。
     */
    private static HashMap<String, String> buildApkInfoMap(GDTApk gdtApk) {
        // Builds seven string entries from the APK plus the build time and source tag; if a getter
        // throws, the entries already put stay and the partial map is returned.
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("app_name", gdtApk.getAppName());
            map.put("package_name", gdtApk.getPackageName());
            map.put("app_icon_url", gdtApk.getLogoUrl());
            map.put("app_title", gdtApk.getTitle());
            map.put("app_desc", gdtApk.getDesc());
            // Timestamp in epoch milliseconds at build time, so each call produces a different
            // value for the same APK.
            map.put("download_timestamp", String.valueOf(System.currentTimeMillis()));
            map.put("download_source", "gdt");
        } catch (Exception e) {
            e.getMessage();
        }
        return map;
    }

    // ==================== SDK 初始化 ====================

    /**
     * 初始化 GDT SDK。
     *
     * <p>仅在未初始化或 appId 变更时执行 SDK 初始化。
     */
    public static void initSdk(Context ctx, final String id) {
        try {
            // One ADX flag drives every privacy switch: when permissions are forbidden, all seven
            // reads, conversion optimisation and install-status collection are turned off
            // together.
            boolean forbidPerm = AdTool.getAdTool().getAdxManager().isForbidPerm();
            boolean allowed = !forbidPerm;
            GlobalSetting.setEnableCollectAppInstallStatus(allowed);

            // The same map of seven keys, all set to the same boolean, is given both to the
            // privacy-read setting and to the conversion-optimisation setting below.
            Map<String, Boolean> readPrivacy = new HashMap<>();
            readPrivacy.put("mac_address", allowed);
            readPrivacy.put("android_id", allowed);
            readPrivacy.put("device_id", allowed);
            readPrivacy.put("hieib", allowed);
            readPrivacy.put("cell_id", allowed);
            readPrivacy.put("mipaddr", allowed);
            readPrivacy.put("wipaddr", allowed);
            GlobalSetting.setAgreeReadPrivacyInfo(readPrivacy);
            GlobalSetting.setConvOptimizeInfo(readPrivacy);

            // 仅在 SDK 未初始化或 appId 变更时执行初始化
            if ((!TextUtils.isEmpty(id) && !sdkStarted)
                    || (!TextUtils.isEmpty(appId) && !appId.equals(id))) {
                // Worked cases: the first call with id "X" initialises because no start has
                // succeeded. After success, another "X" skips, while "Y" differs from appId and
                // initialises again. An empty id after a start also differs from appId and takes
                // this path. Until onStartSuccess runs, repeat calls start the SDK again.
                GDTAdSdk.initWithoutStart(ctx, id);
                // Start is asynchronous; the started flag and appId change only in the success
                // callback, so a failed start leaves both as they were and the next initSdk call
                // tries again.
                GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                    @Override
                    public void onStartSuccess() {
                        sdkStarted = true;
                        appId = id;
                        Boolean.valueOf(forbidPerm);
                        // Success is reported with status 1 and an empty message; failure paths
                        // report status 0.
                        AdEventReporter.reportInit("gdt", 1, "");
                    }

                    @Override
                    public void onStartFailed(Exception error) {
                        // The failure message is sent as an empty string when the exception
                        // carries none, so the report never gets null.
                        AdEventReporter.reportInit("gdt", 0,
                                error.getMessage() == null ? "" : error.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions from the privacy settings or from initWithoutStart are reported the same
            // way as a failed start.
            AdEventReporter.reportInit("gdt", 0,
                    e.getMessage() == null ? "" : e.getMessage());
            e.printStackTrace();
        }
    }

    // ==================== 广告信息缓存 ====================

    /**
     * 缓存广告信息。
     */
    public static void cacheAdInfo(String key, AdPayload payload) {
        // Empty keys and null payloads are ignored. The map is created on first use, and a second
        // payload for the same package replaces the first.
        if (!TextUtils.isEmpty(key) && payload != null) {
            if (adInfoCache == null) {
                // WeakHashMap holds keys weakly, so an entry can disappear once nothing else
                // references its key string.
                adInfoCache = new WeakHashMap<>();
            }
            adInfoCache.put(key, payload);
        }
    }

    /**
     * 删除缓存的广告信息。
     */
    public static boolean removeAdInfo(String key, int adType) {
        // Returns true only when a payload was cached under the key, and in that case reports it
        // installed with the caller's adType; because the entry is removed, a second call for the
        // same key returns false and reports nothing.
        WeakHashMap<String, AdPayload> map = adInfoCache;
        // A missing or empty cache returns false without touching the key, so a null key is
        // harmless here.
        if (map != null && !map.isEmpty()) {
            AdPayload payload = adInfoCache.remove(key);
            if (payload != null) {
                AdEventReporter.reportInstalledWithType(payload, adType);
                return true;
            }
        }
        return false;
    }

    // ==================== 工具方法 ====================

    /**
     * 安装 GDT APK。
     */
    public static void installApk(String packageName) {
        // Installation needs a non-empty package, an existing manager and a current APK with that
        // same package; any other case returns without installing or reporting.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            // The static fields are read once into locals so the checks and the install use the
            // same objects even if the delayed runnable replaces them meanwhile.
            GDTApkManager mgr = apkManager;
            if (mgr == null) {
                return;
            }
            GDTApk apk = currentApk;
            if (apk == null) {
                return;
            }
            // A package that differs from the current APK is ignored, so only the APK from the
            // latest onApkLoad can be installed this way.
            if (!packageName.equals(apk.getPackageName())) {
                apk.getPackageName();
            } else {
                apk.getPackageName();
                apk.getAppName();
                // After the SDK install is started, an install event is reported with -1 for both
                // numeric fields and an empty extra string.
                mgr.startInstall(apk);
                AdEventReporter.reportDownloadInstall(
                        "gdt", packageName, -1, -1, "");
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    // ==================== 开屏广告 ====================

    /**
     * 展示开屏广告。
     */
    public static void showSplash(ViewGroup adContainer, SplashAD splashAd) {
        // This variant shows only a splash the SDK still reports as valid; a null or expired
        // splash is reported as not shown with no payload attached.
        if (splashAd != null && splashAd.isValid()) {
            splashAd.showFullScreenAd(adContainer);
        } else {
            AdEventReporter.reportNoShow(null, "gdt");
        }
    }

    /**
     * 展示开屏广告（带缓存信息）。
     */
    public static void showSplashWithInfo(ViewGroup adContainer, SplashAD splashAd, AdPayload adInfo) {
        // Unlike showSplash, no validity check is made and the non-full-screen showAd call is
        // used; the not-shown report carries the caller's payload.
        if (splashAd != null) {
            splashAd.showAd(adContainer);
        } else {
            AdEventReporter.reportNoShow(adInfo, "gdt");
        }
    }

    // ==================== 竞价上报 ====================

    /**
     * 上报竞价胜出到 GDT。
     *
     * <p>winAdInfo 为胜出的 GDT 广告，cachedAd 为参与比价的另一方广告。
     */
    public static void reportBiddingWin(long slotId, Object winAdInfo, Object cachedAd) {
        // Branches are tried in the order reward, interstitial, splash, banner, feed, full-screen.
        // The reward branch accepts any cachedAd, while every other branch needs cachedAd of the
        // same type as the winner, otherwise nothing is sent. A wrong implementation class or a
        // bad price string throws and is reported as a bidding error.
        try {
            if (winAdInfo instanceof UnionRewardVideoAd) {
                if (((UnionRewardVideoAd) winAdInfo).getAdInfo() != null) {
                    Integer.valueOf(((UnionRewardVideoAd) winAdInfo).getAdInfo().ecpm);
                    double highestLossPrice;
                    // Rival price in cents: a cpm of "1" is replaced by the slot's lowest cpm from
                    // the ADX manager before multiplying by 100. For example cpm "3.5" gives
                    // 350.0, and cpm "1" with a lowest cpm of 2 gives 200.0.
                    if (cachedAd != null && cachedAd instanceof UnionRewardVideoAd) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager()
                                .getLowestCpm(((UnionRewardVideoAd) cachedAd).getAdInfo().slotId);
                        highestLossPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) cachedAd).getAdInfo().cpm)
                                ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) cachedAd).getAdInfo().cpm) * 100.0;
                        // When the helper returns a non-empty source, its report cpm replaces the
                        // rival price and is written back onto the rival's payload. For example
                        // report cpm 4.2 gives highestLossPrice 420.0, costPrice "4.2" and
                        // discount set to the source.
                        BiddingReportData reportData = BiddingHelper.resolveBiddingWin("gdt",
                                (UnionRewardVideoAd) winAdInfo, (UnionRewardVideoAd) cachedAd);
                        Double.valueOf(highestLossPrice);
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            highestLossPrice = reportData.getReportCpm() * 100.0;
                            ((UnionRewardVideoAd) cachedAd).getAdInfo().costPrice = "" + highestLossPrice / 100.0;
                            ((UnionRewardVideoAd) cachedAd).getAdInfo().discount = reportData.getSource();
                            Double.valueOf(highestLossPrice);
                        }
                    } else {
                        // With no reward-video rival, the slot's average cpm in cents stands in as
                        // the highest losing price.
                        highestLossPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }
                    // expectCostPrice is the winner's own SDK ecpm; highestLossPrice is cut to an
                    // int, so 420.7 is sent as 420.
                    Map<String, Object> params = new HashMap<>();
                    params.put("expectCostPrice", ((UnionRewardVideoAd) winAdInfo).getAdInfo().ecpm);
                    params.put("highestLossPrice", (int) highestLossPrice);
                    ((RewardVideoHolder) winAdInfo).rewardAd.sendWinNotification(params);
                    // The third-party bidding win is reported even when the rival price came from
                    // the average cpm.
                    AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionRewardVideoAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
                }
            } else if (winAdInfo instanceof UnionInteractionAd
                    && cachedAd instanceof UnionInteractionAd
                    && winAdInfo != null && ((UnionInteractionAd) winAdInfo).getAdInfo() != null) {
                // Interstitial winners notify with their own ecpm, with no rival price sent; the
                // winner must be an InteractionAdImpl.
                Integer.valueOf(((UnionInteractionAd) winAdInfo).getAdInfo().ecpm);
                ((InteractionAdImpl) winAdInfo).getUnifiedInterstitialAD()
                        .sendWinNotification(((UnionInteractionAd) winAdInfo).getAdInfo().ecpm);
                AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionInteractionAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
            } else if (winAdInfo instanceof UnionSplashAd
                    && cachedAd instanceof UnionSplashAd
                    && winAdInfo != null && ((UnionSplashAd) winAdInfo).getAdInfo() != null) {
                // Splash winners notify through the wrapped SplashAD with their own ecpm.
                new StringBuilder("开屏gdt sendWinNotification ecpm=%d").append(((UnionSplashAd) winAdInfo).getAdInfo().ecpm);
                ((UnionSplashAd) winAdInfo).getSplashAD()
                        .sendWinNotification(((UnionSplashAd) winAdInfo).getAdInfo().ecpm);
                AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionSplashAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
            } else if (winAdInfo instanceof UnionBannerAd
                    && cachedAd instanceof UnionBannerAd
                    && winAdInfo != null && ((UnionBannerAd) winAdInfo).getAdInfo() != null) {
                // Banner winners must be a BannerAdImpl, whose bannerView receives the ecpm.
                new StringBuilder("gdt banner sendWinNotification ecpm=%d").append(((UnionBannerAd) winAdInfo).getAdInfo().ecpm);
                ((BannerAdImpl) winAdInfo).bannerView
                        .sendWinNotification(((UnionBannerAd) winAdInfo).getAdInfo().ecpm);
                AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionBannerAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
            } else if (winAdInfo instanceof UnionFeedAd
                    && cachedAd instanceof UnionFeedAd
                    && winAdInfo != null && ((UnionFeedAd) winAdInfo).getAdInfo() != null) {
                // A feed winner can hold both an express view and a native ad; each one present is
                // notified with the same ecpm.
                Integer.valueOf(((UnionFeedAd) winAdInfo).getAdInfo().ecpm);
                if (((UnionFeedAd) winAdInfo).getGdtExpressFeedAd() != null) {
                    ((UnionFeedAd) winAdInfo).getGdtExpressFeedAd()
                            .sendWinNotification(((UnionFeedAd) winAdInfo).getAdInfo().ecpm);
                }
                if (((UnionFeedAd) winAdInfo).getGdtFeedAd() != null) {
                    ((UnionFeedAd) winAdInfo).getGdtFeedAd()
                            .sendWinNotification(((UnionFeedAd) winAdInfo).getAdInfo().ecpm);
                }
                AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionFeedAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
            } else if (winAdInfo instanceof UnionFullScreenVideoAd
                    && cachedAd instanceof UnionFullScreenVideoAd
                    && winAdInfo != null && ((UnionFullScreenVideoAd) winAdInfo).getAdInfo() != null) {
                // The first non-null of interstitialAd, expressView and splashAd is notified. The
                // interstitial takes the bare ecpm, while the other two take a map with winPrice.
                Integer.valueOf(((UnionFullScreenVideoAd) winAdInfo).getAdInfo().ecpm);
                if (((FullScreenAdImpl) winAdInfo).interstitialAd != null) {
                    ((FullScreenAdImpl) winAdInfo).interstitialAd
                            .sendWinNotification(((UnionFullScreenVideoAd) winAdInfo).getAdInfo().ecpm);
                } else if (((FullScreenAdImpl) winAdInfo).expressView != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("winPrice", ((UnionFullScreenVideoAd) winAdInfo).getAdInfo().ecpm);
                    ((FullScreenAdImpl) winAdInfo).expressView.sendWinNotification(params);
                } else if (((FullScreenAdImpl) winAdInfo).splashAd != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("winPrice", ((UnionFullScreenVideoAd) winAdInfo).getAdInfo().ecpm);
                    ((FullScreenAdImpl) winAdInfo).splashAd.sendWinNotification(params);
                }
                AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionFullScreenVideoAd) winAdInfo).getAdInfo(), cachedAd, "third_bidding_win");
            }
        } catch (Exception e) {
            // Any failure in this method is reported with its localized message and the win tag
            // instead of being thrown.
            AdEventReporter.reportThirdBiddingError("gdt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * 上报竞价失败到 GDT。
     *
     * <p>lossAdInfo 为胜出方广告（可为空），cachedAd 为竞价失败的 GDT 广告；
     * 胜出价格以分为单位上报。
     */
    public static void reportBiddingLoss(long slotId, Object lossAdInfo, Object cachedAd) {
        // Here cachedAd is the losing GDT ad and lossAdInfo the winner, or null. A branch is
        // picked when either argument has the type. Prices go in cents and lossReason is always 1.
        // adnId is 1 when the winner's source is "gdt" and 2 otherwise, and with no winner the
        // slot's average cpm is sent with an empty adnId.
        try {
            // If lossAdInfo is a reward ad but cachedAd is not a RewardVideoHolder, the cast below
            // throws and the catch reports it.
            if (lossAdInfo instanceof UnionRewardVideoAd || cachedAd instanceof UnionRewardVideoAd) {
                // UnionRewardVideoAd 竞价失败上报
                if (lossAdInfo != null && ((UnionRewardVideoAd) lossAdInfo).getAdInfo() != null) {
                    Double.valueOf(Double.parseDouble(((UnionRewardVideoAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) lossAdInfo).getAdInfo().slotId);
                    // The winner's price follows the same "1" to lowest-cpm substitution as the
                    // win path. For example cpm "2.8" gives 280.0, and "1" with a lowest cpm of 3
                    // gives 300.0.
                    double winPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) lossAdInfo).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) lossAdInfo).getAdInfo().cpm) * 100.0;
                    // A non-empty source from the helper replaces the price and writes costPrice
                    // and discount onto the losing GDT ad's payload. For example report cpm 2.5
                    // gives winPrice 250.0 and costPrice "2.5".
                    BiddingReportData reportData = BiddingHelper.resolveBiddingLoss("gdt",
                            (UnionRewardVideoAd) lossAdInfo, (UnionRewardVideoAd) cachedAd);
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        winPrice = reportData.getReportCpm() * 100.0;
                        ((UnionRewardVideoAd) cachedAd).getAdInfo().costPrice = "" + winPrice / 100.0;
                        ((UnionRewardVideoAd) cachedAd).getAdInfo().discount = reportData.getSource();
                    }
                    Map<String, Object> params = new HashMap<>();
                    // Truncated to int, so 280.9 is sent as 280.
                    params.put("winPrice", (int) winPrice);
                    params.put("lossReason", 1);
                    // The adnId in this map is an int here, while the interstitial, banner and
                    // feed branches pass "1" or "2" as strings.
                    if ("gdt".equals(((UnionRewardVideoAd) lossAdInfo).getAdInfo().source)) {
                        params.put("adnId", 1);
                    } else {
                        params.put("adnId", 2);
                    }
                    ((RewardVideoHolder) cachedAd).rewardAd.sendLossNotification(params);
                    AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionRewardVideoAd) lossAdInfo).getAdInfo(), cachedAd, "third_bidding_loss");
                } else if (lossAdInfo == null && cachedAd != null) {
                    double winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    Double.valueOf(winPrice);
                    ((RewardVideoHolder) cachedAd).rewardAd.sendLossNotification((int) (winPrice * 100.0), 1, "");
                    AdEventReporter.reportThirdBidding("gdt", slotId, null, cachedAd, "third_bidding_loss");
                }
            } else if (lossAdInfo instanceof UnionInteractionAd || cachedAd instanceof UnionInteractionAd) {
                // UnionInteractionAd 竞价失败上报
                if (lossAdInfo != null && ((UnionInteractionAd) lossAdInfo).getAdInfo() != null) {
                    Double.valueOf(Double.parseDouble(((UnionInteractionAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) lossAdInfo).getAdInfo().slotId);
                    // Same substitution as the reward branch, but the cents value is cut to int
                    // right away, for example cpm "4.567" gives 456.
                    int winPrice = (int) (Double.parseDouble("1".equals(((UnionInteractionAd) lossAdInfo).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionInteractionAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    ((UnionInteractionAd) cachedAd).getUnifiedInterstitialAD().sendLossNotification(winPrice, 1,
                            "gdt".equals(((UnionInteractionAd) lossAdInfo).getAdInfo().source) ? "1" : "2");
                    AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionInteractionAd) lossAdInfo).getAdInfo(), cachedAd, "third_bidding_loss");
                } else if (lossAdInfo == null && cachedAd != null) {
                    double winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    Double.valueOf(winPrice);
                    ((UnionInteractionAd) cachedAd).getUnifiedInterstitialAD().sendLossNotification((int) (winPrice * 100.0), 1, "");
                    AdEventReporter.reportThirdBidding("gdt", slotId, null, cachedAd, "third_bidding_loss");
                }
            } else if (lossAdInfo instanceof UnionSplashAd || cachedAd instanceof UnionSplashAd) {
                // UnionSplashAd 竞价失败上报
                Map<String, Object> params = new HashMap<>();
                // Unlike the other branches, "1" is not swapped for the lowest cpm. With no winner
                // the slot's average cpm stands in.
                double winPrice = (lossAdInfo != null ? Double.parseDouble(((UnionSplashAd) lossAdInfo).getAdInfo().cpm)
                        : AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)) * 100.0;
                // Reason 1 as in every other branch.
                params.put("lossReason", 1);
                // adnId is 1 only when the winner is from "gdt" and its cpm is strictly above the
                // losing splash's cpm. For example winner 5.0 against 4.0 gives 1, winner 4.0
                // against 4.0 gives 2, and no winner gives 2.
                int adnId = lossAdInfo != null && "gdt".equals(((UnionSplashAd) lossAdInfo).getAdInfo().source)
                        && Double.parseDouble(((UnionSplashAd) lossAdInfo).getAdInfo().cpm) > Double.parseDouble(((UnionSplashAd) cachedAd).getAdInfo().cpm)
                        ? 1 : 2;
                params.put("adnId", adnId);
                // With no winner and an average cpm of 2.25, winPrice is 225.0 and 225 is sent.
                params.put("winPrice", (int) winPrice);
                Double.valueOf(winPrice);
                ((UnionSplashAd) cachedAd).getSplashAD().sendLossNotification(params);
                // The winner payload is reported only when a winner exists; otherwise null is
                // passed.
                AdEventReporter.reportThirdBidding("gdt", slotId, lossAdInfo != null ? ((UnionSplashAd) lossAdInfo).getAdInfo() : null, cachedAd, "third_bidding_loss");
            } else if (lossAdInfo instanceof UnionBannerAd || cachedAd instanceof UnionBannerAd) {
                // UnionBannerAd 竞价失败上报
                if (lossAdInfo != null && ((UnionBannerAd) lossAdInfo).getAdInfo() != null) {
                    // Banner losses require cachedAd to be a BannerAdImpl; a different class
                    // throws into the error report.
                    Double.valueOf(Double.parseDouble(((UnionBannerAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionBannerAd) lossAdInfo).getAdInfo().slotId);
                    int winPrice = (int) (Double.parseDouble("1".equals(((UnionBannerAd) lossAdInfo).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionBannerAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    ((BannerAdImpl) cachedAd).bannerView.sendLossNotification(winPrice, 1, "gdt".equals(((UnionBannerAd) lossAdInfo).getAdInfo().source) ? "1" : "2");
                    // Reported with the winner's payload after the SDK notification has been sent.
                    AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionBannerAd) lossAdInfo).getAdInfo(), cachedAd, "third_bidding_loss");
                } else if (lossAdInfo == null && cachedAd != null) {
                    double winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    Double.valueOf(winPrice);
                    ((BannerAdImpl) cachedAd).bannerView.sendLossNotification((int) (winPrice * 100.0), 1, "");
                    // Average-cpm path, used only when there is no winner but a losing banner
                    // exists.
                    AdEventReporter.reportThirdBidding("gdt", slotId, null, cachedAd, "third_bidding_loss");
                }
            } else if (lossAdInfo instanceof UnionFeedAd || cachedAd instanceof UnionFeedAd) {
                // UnionFeedAd 竞价失败上报
                if (lossAdInfo != null && ((UnionFeedAd) lossAdInfo).getAdInfo() != null) {
                    // Unlike the win path, only one view is notified: the express view when
                    // present, otherwise the native ad.
                    Double.valueOf(Double.parseDouble(((UnionFeedAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) lossAdInfo).getAdInfo().slotId);
                    int winPriceInt = (int) (Double.parseDouble("1".equals(((UnionFeedAd) lossAdInfo).getAdInfo().cpm)
                            ? String.valueOf(lowestCpm) : ((UnionFeedAd) lossAdInfo).getAdInfo().cpm) * 100.0);
                    if (((UnionFeedAd) cachedAd).getGdtExpressFeedAd() != null) {
                        ((UnionFeedAd) cachedAd).getGdtExpressFeedAd()
                                .sendLossNotification(winPriceInt, 1,
                                        "gdt".equals(((UnionFeedAd) lossAdInfo).getAdInfo().source) ? "1" : "2");
                    } else if (((UnionFeedAd) cachedAd).getGdtFeedAd() != null) {
                        ((UnionFeedAd) cachedAd).getGdtFeedAd()
                                .sendLossNotification(winPriceInt, 1,
                                        "gdt".equals(((UnionFeedAd) lossAdInfo).getAdInfo().source) ? "1" : "2");
                    }
                    // The winner payload goes to the report whichever feed view was notified.
                    AdEventReporter.reportThirdBidding("gdt", slotId, ((UnionFeedAd) lossAdInfo).getAdInfo(), cachedAd, "third_bidding_loss");
                } else if (lossAdInfo == null && cachedAd != null) {
                    // No-winner feed path: the slot average in cents with an empty adnId, again
                    // preferring the express view.
                    double winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    Double.valueOf(winPrice);
                    if (((UnionFeedAd) cachedAd).getGdtExpressFeedAd() != null) {
                        ((UnionFeedAd) cachedAd).getGdtExpressFeedAd().sendLossNotification((int) (winPrice * 100.0), 1, "");
                    } else if (((UnionFeedAd) cachedAd).getGdtFeedAd() != null) {
                        ((UnionFeedAd) cachedAd).getGdtFeedAd().sendLossNotification((int) (winPrice * 100.0), 1, "");
                    }
                    // Reported with a null winner payload, matching the other no-winner branches.
                    AdEventReporter.reportThirdBidding("gdt", slotId, null, cachedAd, "third_bidding_loss");
                }
            } else if (lossAdInfo instanceof UnionFullScreenVideoAd || cachedAd instanceof UnionFullScreenVideoAd) {
                // UnionFullScreenVideoAd 竞价失败上报
                double winPrice = AdSelector.getMaxCpmAcrossSlots() * 100.0;
                // Stays null when there is no winner; a synthetic payload is built before
                // reporting.
                AdPayload adInfo = null;
                // Defaults to "2" so a loss with no winner payload is not attributed to "gdt".
                String adnId = "2";
                // A winner replaces the cross-slot maximum with its own price, using the same "1"
                // to lowest-cpm substitution, and sets adnId from its source.
                if (lossAdInfo != null && ((UnionFullScreenVideoAd) lossAdInfo).getAdInfo() != null) {
                    adInfo = ((UnionFullScreenVideoAd) lossAdInfo).getAdInfo();
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(adInfo.slotId);
                    winPrice = Double.parseDouble("1".equals(adInfo.cpm)
                            ? String.valueOf(lowestCpm) : adInfo.cpm) * 100.0;
                    adnId = "gdt".equals(adInfo.source) ? "1" : "2";
                }
                // A non-positive price falls back to the slot average. For example no winner and a
                // cross-slot maximum of 0 gives avg 1.8 times 100, so 180.
                if (winPrice <= 0.0) {
                    winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("winPrice", (int) winPrice);
                params.put("lossReason", 1);
                // adnId is a string in this map, unlike the int in the reward branch.
                params.put("adnId", adnId);
                if (((FullScreenAdImpl) cachedAd).interstitialAd != null) {
                    ((FullScreenAdImpl) cachedAd).interstitialAd.sendLossNotification(params);
                } else if (((FullScreenAdImpl) cachedAd).expressView != null) {
                    ((FullScreenAdImpl) cachedAd).expressView.sendLossNotification(params);
                } else if (((FullScreenAdImpl) cachedAd).splashAd != null) {
                    ((FullScreenAdImpl) cachedAd).splashAd.sendLossNotification(params);
                }
                // Without a winner, a blank payload carries only the price sent, for example 180.0
                // becomes cpm "1.8".
                if (adInfo == null) {
                    adInfo = new AdPayload();
                    adInfo.cpm = "" + winPrice / 100.0;
                }
                Double.valueOf(winPrice);
                // Reported with either the real winner payload or the synthetic one.
                AdEventReporter.reportThirdBidding("gdt", slotId, adInfo, cachedAd, "third_bidding_loss");
            }
        } catch (Exception e) {
            e.getMessage();
            // Errors are reported with the loss tag; nothing is thrown to the caller.
            AdEventReporter.reportThirdBiddingError("gdt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    // ==================== 广告加载 ====================

    /**
     * 加载全屏视频广告。
     */
    public static void loadFullScreenVideo(final UnionAdSlot slot, final AdRequest request) {
        // A null request ends the call silently: no listener and no report.
        if (request == null) {
            return;
        }
        // A null slot gives the listener error 60001 and, outside bidding, an ad-error report.
        if (slot == null) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60001, "请求GDT全屏插屏广告错误");
            }
            boolean isBidding = request.isBidding;
            if (isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                // The slot is always null on this path, so the report uses slot id 0.
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                        "gdt", 60001, "");
            }
            Integer.valueOf(60001);
            return;
        }

        // Records the slot request, passing the bidding flag on to AdEventReporter.
        AdEventReporter.cacheOrReportSlot(slot, "gdt", request.isBidding);

        // The wrapper's interstitialAd is filled in below; reportBiddingWin and reportBiddingLoss
        // pick interstitialAd first for FullScreenAdImpl.
        final FullScreenAdImpl impl = new FullScreenAdImpl(null, "gdt");

        // 创建 GDT 全屏插屏广告
        impl.interstitialAd = new UnifiedInterstitialAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                slot.getUnitId(),
                new UnifiedInterstitialADListener() {

                    // Per-load flag so the download start and the package cache happen on the
                    // first click only, even if the user clicks again.
                    private boolean clickReported;

                    @Override
                    public void onADReceive() {
                        // 构建广告数据
                        AdPayload payload = AdPayload.fromGdtInterstitial(
                                slot.getSlotId(), slot.getUnitId(), impl.interstitialAd, true);
                        // Slot context is copied in before the price so later reports carry
                        // origin, app and web info.
                        payload.origin = request.origin;
                        payload.appInfo = slot.getAppInfo();
                        payload.webInfo = slot.getWebInfo();

                        try {
                            String cpm;
                            // With wf_switch "2", the SDK's ECPM in cents becomes a two-decimal
                            // string, for example 1234 gives "12.34". replace turns a locale comma
                            // such as "12,34" into a point. Other slots use the configured cpm,
                            // and any exception leaves cpm as the factory built it.
                            if ("2".equals(slot.getWf_switch())) {
                                payload.ecpm = impl.interstitialAd.getECPM();
                                payload.ecpmLevel = impl.interstitialAd.getECPMLevel();
                                cpm = String.format("%.2f",
                                        impl.interstitialAd.getECPM() / 100.0f
                                ).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            payload.cpm = cpm;
                        } catch (Exception ignored) {}

                        // Waterfall, validity and request-count fields come from the slot so
                        // bidding and reporting can compare this ad with others.
                        payload.validTime = slot.getValid_time();
                        payload.rank = slot.getWf_switch();
                        payload.wfSort = slot.getWf_sort();
                        // Fixed bid floor "1" for this format; the bidding code swaps a cpm of "1"
                        // for the slot's lowest cpm.
                        payload.bidFloor = "1";
                        payload.serverData = slot.getAd_online_staus();
                        // Load latency since the slot started fetching; it is sent with reportFill
                        // and then zeroed so later reports do not repeat it.
                        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                        payload.pageIndex = slot.getReq_count();
                        payload.index = slot.getRty_cn();
                        payload.showing = slot.isIs_force();

                        // The payload is attached before the duplicate check, so the wrapper holds
                        // it even when the ad is discarded.
                        impl.setAdInfo(payload);

                        // Compares this material with what is already held for the slot id; only
                        // bidding loads act on a match.
                        boolean isSame = MaterialChecker.isSame(
                                slot.getSlotId(), payload);

                        // A bidding duplicate is reported as a same-material fill and not
                        // delivered. If the strategy's onError returns false, the strategy moves
                        // on to the next load.
                        if (request.isBidding && isSame) {
                            // 竞价模式下已存在相同物料 → 不做缓存
                            AdEventReporter.reportFillSame(payload);
                            if (request.strategy != null) {
                                if (!request.strategy.onError(60007,
                                        "请求GDT全屏视频广告成功、存在相同的物料，不做缓存")) {
                                    request.strategy.startLoad("gdt");
                                }
                            }
                        } else {
                            // 非竞价模式 → 上报展示并回调监听；竞价模式 → 回调策略
                            AdEventReporter.reportFill(payload);
                            // Zeroed right after the fill report so impression and close reports
                            // do not carry the load latency.
                            payload.createTime = 0;
                            // Outside bidding, the show event is reported as soon as the ad loads,
                            // not at exposure.
                            if (!request.isBidding) {
                                AdEventReporter.reportAdShow(payload);
                            }
                            Boolean.valueOf(!request.isBidding);

                            // Bidding loads with a strategy go to strategy.onAdLoaded; every other
                            // case, including non-bidding loads that have a strategy, goes to the
                            // listener.
                            if (request.strategy != null && request.isBidding) {
                                request.strategy.onAdLoaded(impl);
                            } else if (request.fullScreenListener != null) {
                                request.fullScreenListener.onLoad(impl);
                            }
                        }
                    }

                    @Override
                    public void onVideoCached() {
                        // noop
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // Bidding failures skip the slot-error report. A present strategy takes
                        // the error first and, when it returns false, starts the next load; the
                        // listener hears the error only when there is no strategy.
                        try {
                            Integer.valueOf(error.getErrorCode());
                            error.getErrorMsg();
                            boolean isBidding = request.isBidding;
                            Boolean.valueOf(isBidding);
                            if (isBidding) {
                                new StringBuilder().append(error.getErrorCode()).append(":").append(error.getErrorMsg());
                            } else {
                                AdEventReporter.reportSlotError(slot, "gdt",
                                        60007,
                                        error.getErrorCode() + ":" + error.getErrorMsg());
                            }

                            if (request.strategy != null) {
                                if (!request.strategy.onError(error.getErrorCode(), error.getErrorMsg())) {
                                    request.strategy.startLoad("gdt");
                                }
                            } else if (request.fullScreenListener != null) {
                                request.fullScreenListener.onError(error.getErrorCode(), error.getErrorMsg());
                            }
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void onADOpened() {
                        // Starts the shared show timer used by onADClosed.
                        lastShowTime = System.currentTimeMillis();
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdShow();
                        }
                    }

                    @Override
                    public void onADExposure() {
                        // Impression is reported, keyboard monitoring starts (stopped again in
                        // onADClosed), and AdGuard is set up with the ad's package.
                        AdEventReporter.reportAdImpress(impl.getAdInfo());
                        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                        if (impl.getAdInfo() != null) {
                            AdGuard.init(impl.getAdInfo().packageName);
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                        // noop
                    }

                    @Override
                    public void onADClosed() {
                        try {
                            // The same duration feeds both the exposure report and the reward
                            // decision. For example opened at t and closed at t+15000 gives 15000
                            // ms, which ValidityChecker judges against the payload.
                            long showDuration = System.currentTimeMillis() - lastShowTime;
                            AdEventReporter.reportAdComplete(impl.getAdInfo());
                            AdEventReporter.reportExposure(impl.getAdInfo(), showDuration);
                            AdEventReporter.reportAdClose(impl.getAdInfo());

                            boolean valid = ValidityChecker.isValidShowDuration(impl.getAdInfo(), showDuration);
                            if (valid) {
                                // A reward report is sent only for a valid show duration; the
                                // listener still gets onRewardVerify with the result either way.
                                AdEventReporter.reportAdReward(impl.getAdInfo());
                            }
                            if (impl.getAdInteractionListener() != null) {
                                // Listener order is fixed: video complete, reward verify with the
                                // duration result, then close.
                                impl.getAdInteractionListener().onVideoComplete();
                                Boolean.valueOf(valid);
                                impl.getAdInteractionListener().onRewardVerify(valid, 0, "");
                                impl.getAdInteractionListener().onAdClose();
                            }
                            // Preloading starts only after the close reports, and keyboard
                            // monitoring stops last; any exception in this block is ignored.
                            AdSlotDispatcher.preloadVideoAds(impl.getAdInfo());
                            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void onADClicked() {
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdVideoBarClick();
                        }
                        AdEventReporter.reportAdClick(impl.getAdInfo());
                        // Only app ads start a download report. The package-keyed cache entry lets
                        // removeAdInfo report the install later.
                        if (impl.getAdInfo() != null && impl.getAdInfo().isApp && !clickReported) {
                            AdEventReporter.reportDownloadStart(impl.getAdInfo());
                            GdtAdapter.cacheAdInfo(impl.getAdInfo().packageName, impl.getAdInfo());
                            clickReported = true;
                        }
                    }

                    @Override
                    public void onRenderSuccess() {
                        // noop
                    }

                    @Override
                    public void onRenderFail() {
                        // noop
                    }
                });

        // 设置视频选项并加载
        impl.interstitialAd.setVideoOption(
                new VideoOption.Builder().setAutoPlayMuted(false).build()
        );
        // The load is started after the video option so it applies to this ad; the listener above
        // receives the outcome asynchronously.
        impl.interstitialAd.loadFullScreenAD();
    }

    /**
     * 加载激励视频广告。
     */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // Same null-request and null-slot handling as loadFullScreenVideo, with reward-specific
        // message text.
        if (request == null) {
            return;
        }
        if (slot == null) {
            if (request.rewardListener != null) {
                request.rewardListener.onError(60001, "请求GDT激励视频广告错误");
            }
            boolean isBidding = request.isBidding;
            if (isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                        "gdt", 60001, "");
            }
            Integer.valueOf(60001);
            return;
        }

        // In bidding, a unit that already has a cached reward ad skips the SDK request entirely.
        // The strategy gets 60007 and continues when onError returns false, and no slot request is
        // recorded.
        if (request.isBidding && AdSelector.hasBfRewardAd(slot.getUnitId())) {
            // 竞价模式 + 广告位已缓存 → 丢弃本次数据
            if (request.strategy != null) {
                if (!request.strategy.onError(60007,
                        slot.getUnitId() + "广告位已经存在缓存")) {
                    request.strategy.startLoad("gdt");
                }
            }
            return;
        }

        // Recorded only after the cached-unit check, so skipped bidding requests are not counted.
        AdEventReporter.cacheOrReportSlot(slot, "gdt", request.isBidding);
        slot.getUnitId();

        // holder and clickReported used below belong to RewardVideoCallback; holder.rewardAd is
        // assigned before loadAD is called.
        RewardVideoCallback callback = new RewardVideoCallback() {

            @Override
            public void onADLoad() {
                // Relies on holder.rewardAd having been set before loadAD, so the payload factory
                // reads the loaded ad.
                AdPayload payload = AdPayload.fromGdtRewardVideo(
                        slot.getSlotId(), slot.getUnitId(), holder.rewardAd);
                payload.origin = request.origin;
                payload.appInfo = slot.getAppInfo();
                payload.webInfo = slot.getWebInfo();

                try {
                    String cpm;
                    // Same ECPM rule as the other formats: wf_switch "2" uses SDK ECPM divided by
                    // 100 to two decimals, otherwise the slot cpm.
                    if ("2".equals(slot.getWf_switch())) {
                        payload.ecpm = holder.rewardAd.getECPM();
                        payload.ecpmLevel = holder.rewardAd.getECPMLevel();
                        cpm = String.format("%.2f",
                                holder.rewardAd.getECPM() / 100.0f
                        ).replace(",", ".");
                    } else {
                        cpm = slot.getCpm();
                    }
                    payload.cpm = cpm;
                } catch (Exception ignored) {}

                // No bidFloor is set for reward payloads, unlike the full-screen formats in this
                // class.
                payload.serverData = slot.getAd_online_staus();
                payload.rank = slot.getWf_switch();
                payload.wfSort = slot.getWf_sort();
                payload.validTime = slot.getValid_time();
                payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                payload.pageIndex = slot.getReq_count();
                payload.index = slot.getRty_cn();
                payload.showing = slot.isIs_force();

                // Attached before the duplicate check so the holder keeps its payload even when
                // discarded.
                holder.setAdInfo(payload);

                boolean isSame = MaterialChecker.isSame(
                        slot.getSlotId(), payload);

                // Bidding duplicates are reported and handed to the strategy with 60007; the
                // holder is not delivered.
                if (request.isBidding && isSame) {
                    // 竞价模式下已存在相同物料 → 不做缓存
                    AdEventReporter.reportFillSame(payload);
                    if (request.strategy != null) {
                        if (!request.strategy.onError(60007,
                                "请求TT激励视频广告成功、存在相同的物料，不做缓存")) {
                            request.strategy.startLoad("gdt");
                        }
                    }
                } else {
                    // 非竞价模式 → 上报展示并回调监听；竞价模式 → 回调策略
                    AdEventReporter.reportFill(payload);
                    // Zeroed after the fill report so the load latency is not repeated in later
                    // events.
                    payload.createTime = 0;
                    if (!request.isBidding) {
                        AdEventReporter.reportAdShow(payload);
                    }
                    Boolean.valueOf(!request.isBidding);

                    // Routing matches loadFullScreenVideo: strategy for bidding loads, otherwise
                    // the reward listener.
                    if (request.strategy != null && request.isBidding) {
                        request.strategy.onAdLoaded(holder);
                    } else if (request.rewardListener != null) {
                        request.rewardListener.onLoad(holder);
                    }
                }
            }

            @Override
            public void onVideoCached() {
                // noop
            }

            @Override
            public void onADShow() {
                // Starts the shared show timer read in onADClose.
                lastShowTime = System.currentTimeMillis();
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onADExpose() {
                if (holder.getAdInfo() != null) {
                    // The cache time is stored as score before the impression report so that
                    // report includes it.
                    holder.getAdInfo().score = holder.getCacheTime();
                }
                AdEventReporter.reportAdImpress(holder.getAdInfo());
                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                if (holder.getAdInfo() != null) {
                    AdGuard.init(holder.getAdInfo().packageName);
                }
            }

            @Override
            public void onReward(Map<String, Object> params) {
                if (holder.getAdInteractionListener() != null) {
                    // verifyType is 2 when AdCache.twoStepReward is on and 1 otherwise, and
                    // verification is always passed as true in this callback.
                    int verifyType = AdCache.twoStepReward ? 2 : 1;
                    holder.getAdInteractionListener().onRewardVerify(
                            true, verifyType, 0, "");
                }
                AdPayload adInfo = holder.getAdInfo();
                // String concatenation turns a missing transId into the text "null", so trans_id
                // is never a null value.
                String transId = "" + params.get("transId");
                // Marks globally that a reward has been granted during this show.
                AdCache.rewardShowing = true;

                // The ad_reward event carries the common ad parameters plus the transaction id.
                Map<String, String> rewardParams = AdEventReporter.buildAdParams(adInfo);
                rewardParams.put("trans_id", transId);
                ReportHandler.onEvent("ad_reward", rewardParams);

                // For payloads with adType 3, the click-tip and countdown-tip overlays are removed
                // once the reward is granted.
                if (adInfo != null && adInfo.adType == 3) {
                    ViewUtils.removeClickViewTips();
                    ViewUtils.removeFullCountdownViewTips();
                }
            }

            @Override
            public void onVideoComplete() {
                // Listener first, then the completion report.
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportAdComplete(holder.getAdInfo());
            }

            @Override
            public void onError(AdError error) {
                // Bidding errors skip the slot-error report, but the third-party drop report below
                // is sent in both modes.
                slot.getUnitId();
                Integer.valueOf(error.getErrorCode());
                error.getErrorMsg();
                boolean isBidding = request.isBidding;
                if (isBidding) {
                    new StringBuilder().append(error.getErrorCode()).append(":").append(error.getErrorMsg());
                } else {
                    AdEventReporter.reportSlotError(slot, "gdt",
                            60007,
                            error.getErrorCode() + ":" + error.getErrorMsg());
                }

                AdEventReporter.reportThirdPartyDrop(slot, "gdt",
                        error.getErrorCode(), error.getErrorMsg());

                // The strategy takes the error first and starts the next load when onError returns
                // false; the listener hears it only without a strategy.
                if (request.strategy != null) {
                    if (!request.strategy.onError(error.getErrorCode(), error.getErrorMsg())) {
                        request.strategy.startLoad("gdt");
                    }
                } else if (request.rewardListener != null) {
                    request.rewardListener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }

            @Override
            public void onADClose() {
                // The replay dialog is offered before the close and exposure reports; the duration
                // is measured from the last onADShow in lastShowTime.
                try {
                    FeedDialogUtils.showAgainDialog(holder.getAdInteractionListener(), holder.getAdInfo());
                    AdEventReporter.reportAdClose(holder.getAdInfo());
                    long showDuration = System.currentTimeMillis() - lastShowTime;
                    AdEventReporter.reportExposure(holder.getAdInfo(), showDuration);
                    Long.valueOf(slot.getSlotId());
                    // Next video ads are preloaded, then keyboard monitoring stops; any failure
                    // here is ignored.
                    AdSlotDispatcher.preloadVideoAds(holder.getAdInfo());
                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                } catch (Exception ignored) {}
            }

            @Override
            public void onADClick() {
                // The listener gets the click before the reports; download start and caching
                // happen on the first click of an app ad only.
                if (holder.getAdInteractionListener() != null) {
                    holder.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportAdClick(holder.getAdInfo());
                if (holder.getAdInfo() != null && holder.getAdInfo().isApp && !clickReported) {
                    AdEventReporter.reportDownloadStart(holder.getAdInfo());
                    GdtAdapter.cacheAdInfo(holder.getAdInfo().packageName, holder.getAdInfo());
                    clickReported = true;
                }
            }
        };

        // 创建 GDT 激励视频广告
        RewardVideoAD rewardAd = new RewardVideoAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                slot.getUnitId(),
                callback);

        // 设置服务端验证选项
        try {
            // The device id becomes the server-side verification user id, and the custom data is
            // built from the current appId and slot. If this throws, the ad still loads without
            // verification options.
            String deviceId = GlobalConfig.getDeviceId(AdTool.getAdTool().getContext());
            rewardAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                    .setUserId(deviceId)
                    .setCustomData(ExtraParamsUtils.getExtraParams(appId, slot))
                    .build());
        } catch (Exception ignored) {}

        // Must be set before loadAD so the callbacks, which read holder.rewardAd, see the SDK
        // object.
        callback.holder.rewardAd = rewardAd;
        rewardAd.loadAD();
    }

    /**
     * 加载信息流广告（自渲染）。
     */
    public static void loadNativeFeed(final UnionAdSlot slot,
                                      final UnionFeedAd.UnionFeedAdListener listener,
                                      final AdLoadStrategy strategy,
                                      final String origin,
                                      final boolean isBidding) {
        // A null slot gives the listener 60001 and always files an ad-error report with slot id 0,
        // whatever the bidding mode.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT信息流广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                    "gdt", 60001, "");
            Integer.valueOf(60001);
            return;
        }

        int adCount = slot.getAdCount();
        Integer.valueOf(adCount);

        float expressViewWidth = slot.getExpressViewWidth();
        if (expressViewWidth != 0.0f) {
            slot.getExpressViewWidth();
        }
        // Records the real slot request. The static nativeFeedAd below is replaced on every call
        // and is also reused by loadDrawVideo.
        AdEventReporter.reportRealSlot(slot, "gdt");

        // 创建 GDT 原生广告
        nativeFeedAd = new NativeUnifiedAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                slot.getUnitId(),
                new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> adDataList) {
                        // An empty result gives the listener -1 and reports code 60008; no
                        // strategy fallback is tried here.
                        if (adDataList == null || adDataList.size() == 0) {
                            if (listener != null) {
                                listener.onError(-1,
                                        "请求GDT信息流广告无返回数据");
                            }
                            AdEventReporter.reportAdError(slot.getSlotId(),
                                    "gdt", 60008, "");
                            return;
                        }

                        Integer.valueOf(adDataList.size());
                        List<UnionFeedAd> resultList = new ArrayList<>();

                        // Each returned data item gets its own wrapper and payload, so a list of
                        // three ads yields three wrappers.
                        for (int i = 0; i < adDataList.size(); i++) {
                            FeedAdImpl nativeAd = new FeedAdImpl(adDataList.get(i), slot);

                            AdPayload payload = AdPayload.fromGdtNativeUnified(
                                    slot.getSlotId(), slot.getUnitId(), adDataList.get(i));
                            payload.origin = origin;
                            payload.appInfo = slot.getAppInfo();
                            payload.webInfo = slot.getWebInfo();

                            // Template and view size from the slot are stored in layoutType,
                            // weight and scale.
                            payload.layoutType = slot.getTemplate();
                            payload.weight = slot.getExpressViewWidth();
                            payload.scale = slot.getExpressViewHeight();

                            try {
                                String cpm;
                                // ECPM comes from the wrapped native ad when wf_switch is "2";
                                // otherwise the slot cpm is used.
                                if ("2".equals(slot.getWf_switch())) {
                                    payload.ecpm = nativeAd.getGdtFeedAd().getECPM();
                                    payload.ecpmLevel = nativeAd.getGdtFeedAd().getECPMLevel();
                                    cpm = String.format("%.2f",
                                            nativeAd.getGdtFeedAd().getECPM() / 100.0f
                                    ).replace(",", ".");
                                } else {
                                    cpm = slot.getCpm();
                                }
                                payload.cpm = cpm;
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            payload.rank = slot.getWf_switch();
                            payload.wfSort = slot.getWf_sort();
                            payload.validTime = slot.getValid_time();
                            payload.index = slot.getRty_cn();

                            nativeAd.setAdInfo(payload);

                            boolean isSame = MaterialChecker.isSame(
                                    slot.getSlotId(), payload);

                            // A duplicate in bidding returns from the whole callback. For example
                            // with three ads where the second matches, the first is already in
                            // resultList but onLoad is never called.
                            if (isBidding && isSame) {
                                // 竞价模式下已存在相同物料 → 不做缓存
                                AdEventReporter.reportFillSame(payload);
                                if (strategy != null) {
                                    if (!strategy.onError(60007,
                                            "请求GDT自渲染广告成功、存在相同的物料，不做缓存")) {
                                        strategy.startLoad("gdt");
                                    }
                                }
                                return;
                            }

                            // Ads are collected only when a listener exists; fill is reported
                            // either way.
                            if (listener != null) {
                                resultList.add(nativeAd);
                            }

                            AdEventReporter.reportFill(payload);
                            payload.createTime = 0;

                            nativeAd.toString();
                        }

                        if (listener != null) {
                            listener.onLoad(resultList);
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Long.valueOf(slot.getSlotId());
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();

                        // Waterfall error handling runs first. The strategy, if not done, starts
                        // the next load; otherwise the listener hears the error. The slot error is
                        // reported in both bidding and non-bidding modes.
                        WaterfallUtil.handleFeedError(slot,
                                error.getErrorCode(), error.getErrorMsg(), "gdt");

                        if (strategy != null && !strategy.isLoadDone()) {
                            strategy.startLoad("gdt");
                        } else if (listener != null) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                        AdEventReporter.reportSlotError(slot, "gdt",
                                60007,
                                error.getErrorCode() + ":" + error.getErrorMsg());
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();
                    }
                });

        // 加载原生广告数据
        nativeFeedAd.loadData(slot.getAdCount());
    }

    /**
     * 加载信息流渲染广告（模板）。
     */
    public static void loadExpressFeed(final UnionAdSlot slot,
                                       final UnionFeedAd.UnionFeedAdListener listener,
                                       final AdLoadStrategy strategy,
                                       final String origin,
                                       final boolean isBidding) {
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT信息流广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                    "gdt", 60001, "");
            Integer.valueOf(60001);
            return;
        }

        int adCount = slot.getAdCount();
        Integer.valueOf(adCount);

        // A zero configured width falls back to 300, so a slot of width 0 and height 250 requests
        // 300 by 250.
        float width = slot.getExpressViewWidth();
        if (slot.getExpressViewWidth() == 0.0f) {
            width = 300.0f;
        }
        AdEventReporter.reportRealSlot(slot, "gdt");

        // Global flags can override the size: full width sends MATCH_PARENT and auto height sends
        // WRAP_CONTENT; otherwise the float dimensions are cut to int, so 250.6 becomes 250.
        int adWidth = AdConstant.isAdFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : (int) width;
        int adHeight = AdConstant.isAdAutoHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) slot.getExpressViewHeight();
        ADSize adSize = new ADSize(adWidth, adHeight);

        // 创建 GDT 信息流模板广告
        final NativeExpressAD expressAd = new NativeExpressAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                adSize,
                slot.getUnitId(),
                new NativeExpressAD.NativeExpressADListener() {

                    // These fields are shared by all callbacks of this listener. loadAD(1)
                    // requests one ad, so they refer to it; with more views they hold the last one
                    // built in the loop.
                    private AdPayload payload;
                    private boolean clickReported;
                    private FeedAdImpl adImpl;

                    @Override
                    public void onADLoaded(List<NativeExpressADView> viewList) {
                        // An empty list first lets an unfinished strategy continue, otherwise
                        // gives the listener -1; code 60008 is reported in both cases.
                        if (viewList == null || viewList.size() == 0) {
                            if (strategy != null && !strategy.isLoadDone()) {
                                strategy.startLoad("gdt");
                            } else if (listener != null) {
                                listener.onError(-1,
                                        "请求GDT模板信息流广告无返回数据");
                            }
                            AdEventReporter.reportAdError(slot.getSlotId(),
                                    "gdt", 60008, "");
                        } else {
                            // 模板广告请求成功
                            Integer.valueOf(viewList.size());
                            List<UnionFeedAd> resultList = new ArrayList<>();

                            for (int i = 0; i < viewList.size(); i++) {
                                adImpl = new FeedAdImpl(viewList.get(i));

                                // Passes false as the last flag; loadExpressNative passes true for
                                // its full-screen use.
                                payload = AdPayload.fromGdtExpressView(slot.getSlotId(),
                                        slot.getUnitId(), viewList.get(i), false);
                                payload.origin = origin;
                                payload.appInfo = slot.getAppInfo();
                                payload.webInfo = slot.getWebInfo();

                                payload.layoutType = slot.getTemplate();
                                payload.weight = slot.getExpressViewWidth();
                                payload.scale = slot.getExpressViewHeight();

                                try {
                                    // Same ECPM rule as the other formats, read from the wrapped
                                    // express view.
                                    if ("2".equals(slot.getWf_switch())) {
                                        payload.ecpm = adImpl.getGdtExpressFeedAd().getECPM();
                                        payload.ecpmLevel = adImpl.getGdtExpressFeedAd().getECPMLevel();
                                        String cpm = String.format("%.2f",
                                                adImpl.getGdtExpressFeedAd().getECPM() / 100.0f);
                                        payload.cpm = cpm.replace(",", ".");
                                    } else {
                                        payload.cpm = slot.getCpm();
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                payload.rank = slot.getWf_switch();
                                payload.wfSort = slot.getWf_sort();
                                payload.validTime = slot.getValid_time();
                                payload.index = slot.getRty_cn();

                                // Payload attachment and collection happen only with a listener,
                                // while the fill report is sent regardless.
                                if (listener != null) {
                                    adImpl.setAdInfo(payload);
                                    resultList.add(adImpl);
                                }

                                AdEventReporter.reportFill(payload);
                                adImpl.toString();
                            }

                            if (listener != null) {
                                listener.onLoad(resultList);
                            }
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        // Render success merges view details into the payload built at load and
                        // reapplies slot fields and price, so exposure and click reports use the
                        // rendered data; it relies on onADLoaded having set adImpl and payload.
                        payload = AdPayload.fillFromGdtExpressView(payload, view);
                        payload.origin = origin;
                        payload.appInfo = slot.getAppInfo();
                        payload.webInfo = slot.getWebInfo();

                        payload.layoutType = slot.getTemplate();
                        payload.weight = slot.getExpressViewWidth();
                        payload.scale = slot.getExpressViewHeight();

                        try {
                            // The price is recomputed after rendering with the same wf_switch "2"
                            // rule.
                            if ("2".equals(slot.getWf_switch())) {
                                payload.ecpm = adImpl.getGdtExpressFeedAd().getECPM();
                                payload.ecpmLevel = adImpl.getGdtExpressFeedAd().getECPMLevel();
                                String cpm = String.format("%.2f",
                                        adImpl.getGdtExpressFeedAd().getECPM() / 100.0f);
                                payload.cpm = cpm.replace(",", ".");
                            } else {
                                payload.cpm = slot.getCpm();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }

                        payload.rank = slot.getWf_switch();
                        payload.wfSort = slot.getWf_sort();
                        payload.validTime = slot.getValid_time();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        // noop
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        error.getErrorMsg();
                        Integer.valueOf(error.getErrorCode());

                        // Waterfall error handling runs before the strategy or listener is told.
                        WaterfallUtil.handleFeedError(slot,
                                error.getErrorCode(), error.getErrorMsg(), "gdt");

                        if (strategy != null && !strategy.isLoadDone()) {
                            strategy.startLoad("gdt");
                        } else if (listener != null) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                        // 竞价模式不向 adx 上报错误
                        if (!isBidding) {
                            AdEventReporter.reportSlotError(slot, "gdt",
                                    60007,
                                    error.getErrorCode() + ":" + error.getErrorMsg());
                        }
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        // The interaction listener is told first. The source is forced to "gdt",
                        // the show event is reported here at exposure outside bidding, the
                        // impression follows, and the next feed waterfall is preloaded.
                        if (adImpl != null && adImpl.getInteractionListener() != null) {
                            adImpl.getInteractionListener().onAdShow(view);
                        }
                        if (payload != null) {
                            payload.source = "gdt";
                        }
                        if (!isBidding) {
                            AdEventReporter.reportAdShow(payload);
                        }
                        AdEventReporter.reportAdImpress(payload);
                        // 预加载信息流广告
                        AdCache.getInstance().preloadFeedWf(slot);
                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        if (adImpl != null && adImpl.getInteractionListener() != null) {
                            adImpl.getInteractionListener().onAdClick(view);
                        }
                        AdEventReporter.reportAdClick(payload);
                        // Download start and package caching happen on the first click of an app
                        // ad only.
                        if (payload != null && payload.isApp && !clickReported) {
                            AdEventReporter.reportDownloadStart(payload);
                            GdtAdapter.cacheAdInfo(payload.packageName, payload);
                            clickReported = true;
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {
                        // noop
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        // Closing dismisses the feed dialog and passes option 1 with an empty
                        // reason to the dislike callback.
                        FeedDialogUtils.dismissFeedDialog();
                        if (adImpl != null && adImpl.getDislikeCallback() != null) {
                            adImpl.getDislikeCallback().onSelected(1, "", true);
                        }
                    }
                }
        );

        // Feed video plays muted under auto-play policy 0, unlike the full-screen formats, which
        // set muted to false.
        expressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad, which the shared listener fields depend on.
        expressAd.loadAD(1);
    }

    /**
     * 加载 Banner 广告。
     */
    public static void loadBanner(final UnionAdSlot slot,
                                  final UnionBannerAd.UnionBannerAdListener listener,
                                  final AdLoadStrategy strategy,
                                  final String origin,
                                  final boolean isBidding) {
        // A null slot gives the listener 60001 and always reports an ad error with slot id 0.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT banner广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                    "gdt", 60001, "");
            Integer.valueOf(60001);
            return;
        }

        int adCount = slot.getAdCount();
        Integer.valueOf(adCount);

        slot.getUnitId();
        AdEventReporter.reportRealSlot(slot, "gdt");

        // 创建 Banner 广告封装
        final BannerAdImpl bannerAd = new BannerAdImpl(slot);

        // 创建 GDT Banner 视图
        bannerAd.bannerView = new UnifiedBannerView(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                slot.getUnitId(),
                new UnifiedBannerADListener() {

                    private AdPayload payload;

                    @Override
                    public void onADReceive() {
                        // The payload is built from the received banner view and tagged "gdt" at
                        // load time.
                        payload = AdPayload.fromGdtBanner(
                                slot.getSlotId(), slot.getUnitId(), bannerAd.bannerView);
                        payload.origin = origin;
                        payload.appInfo = slot.getAppInfo();
                        payload.webInfo = slot.getWebInfo();
                        payload.source = "gdt";

                        try {
                            String cpm;
                            // With wf_switch "2", ECPM 850 gives cpm "8.50"; otherwise the slot
                            // cpm.
                            if ("2".equals(slot.getWf_switch())) {
                                payload.ecpm = bannerAd.bannerView.getECPM();
                                payload.ecpmLevel = bannerAd.bannerView.getECPMLevel();
                                cpm = String.format("%.2f",
                                        bannerAd.bannerView.getECPM() / 100.0f
                                ).replace(",", ".");
                                payload.cpm = cpm;
                                slot.getUnitId();
                            } else {
                                payload.cpm = slot.getCpm();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }

                        payload.rank = slot.getWf_switch();
                        payload.wfSort = slot.getWf_sort();
                        payload.validTime = slot.getValid_time();
                        // Load latency is reported with the fill and then zeroed, and outside
                        // bidding the show event is reported at load time.
                        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                        payload.pageIndex = slot.getReq_count();
                        payload.index = slot.getRty_cn();
                        payload.showing = slot.isIs_force();

                        AdEventReporter.reportFill(payload);
                        payload.createTime = 0;
                        if (!isBidding) {
                            AdEventReporter.reportAdShow(payload);
                        }

                        // The payload is attached only when a listener is present; the banner is
                        // delivered as a one-element list.
                        if (listener != null) {
                            bannerAd.setAdInfo(payload);
                            List<UnionBannerAd> resultList = new ArrayList<>();
                            resultList.add(bannerAd);
                            listener.onLoad(resultList);
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        error.getErrorMsg();
                        Integer.valueOf(error.getErrorCode());
                        Integer.valueOf(hashCode());

                        if (strategy != null && !strategy.isLoadDone()) {
                            strategy.startLoad("gdt");
                        } else if (listener != null) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                        AdEventReporter.reportSlotError(slot, "gdt",
                                60007,
                                error.getErrorCode() + ":" + error.getErrorMsg());
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();
                    }

                    @Override
                    public void onADLeftApplication() {
                        // noop
                    }

                    @Override
                    public void onADExposure() {
                        // After the listener and impression report, the next banner waterfall is
                        // preloaded.
                        if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                            bannerAd.getInteractionListener().onAdShow();
                        }
                        AdEventReporter.reportAdImpress(payload);
                        // 预加载 Banner 广告
                        AdCache.getInstance().preloadBannerWf(slot);
                    }

                    @Override
                    public void onADClosed() {
                        // The close is reported before the listener hears it.
                        AdEventReporter.reportAdClose(payload);
                        if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                            bannerAd.getInteractionListener().onAdClose();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        AdEventReporter.reportAdClick(payload);
                        if (bannerAd != null && bannerAd.getInteractionListener() != null) {
                            bannerAd.getInteractionListener().onAdClick();
                        }
                    }
                });

        // 设置刷新间隔并加载广告
        bannerAd.bannerView.setRefresh(0);
        // The refresh interval is set just before the load starts.
        bannerAd.bannerView.loadAD();
    }

    /**
     * 加载插屏广告。
     */
    public static void loadInteractionAd(final UnionAdSlot slot,
                                         final UnionInteractionAd.UnionInteractionAdListener listener,
                                         final AdLoadStrategy strategy,
                                         final String origin,
                                         final boolean isBidding) {
        // A null slot gives the listener 60001; outside bidding an ad error is also reported with
        // slot id 0.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT插屏1.0广告错误");
            }
            if (isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                        "gdt", 60001, "");
            }
            Integer.valueOf(60001);
            return;
        }

        AdEventReporter.reportRealSlot(slot, "gdt");

        // 创建插屏广告封装
        final InteractionAdImpl interactionAd = new InteractionAdImpl("gdt");

        // 创建 GDT 插屏广告
        interactionAd.setUnifiedInterstitialAD(
                new UnifiedInterstitialAD(
                        UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                        slot.getUnitId(),
                        new UnifiedInterstitialADListener() {

                            boolean exposed = false;
                            // Per-load flag so the download start and the package cache happen on
                            // the first click only.
                            private boolean clickReported;

                            // Nothing is built on receive; the payload and delivery wait for
                            // onRenderSuccess, so a render failure never reaches the load
                            // listener.
                            @Override
                            public void onADReceive() {
                                // 等待 onRenderSuccess 回调
                            }

                            @Override
                            public void onVideoCached() {
                                // noop
                            }

                            @Override
                            public void onNoAD(AdError error) {
                                // Bidding failures skip the slot-error report. An unfinished
                                // strategy moves on, otherwise the listener hears the error;
                                // exceptions are ignored.
                                try {
                                    Integer.valueOf(error.getErrorCode());
                                    error.getErrorMsg();
                                    Boolean.valueOf(isBidding);
                                    slot.getUnitId();
                                    if (isBidding) {
                                        new StringBuilder().append(error.getErrorCode()).append(":").append(error.getErrorMsg());
                                    } else {
                                        AdEventReporter.reportSlotError(slot, "gdt",
                                                60007,
                                                error.getErrorCode() + ":" + error.getErrorMsg());
                                    }

                                    if (strategy != null && !strategy.isLoadDone()) {
                                        strategy.startLoad("gdt");
                                    } else if (listener != null) {
                                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                                    }
                                } catch (Exception ignored) {}
                            }

                            @Override
                            public void onADOpened() {
                                // Starts the shared show timer used in onADClosed.
                                lastShowTime = System.currentTimeMillis();
                                if (interactionAd.getInteractionListener() != null) {
                                    interactionAd.getInteractionListener().onAdShow(null);
                                }
                            }

                            @Override
                            public void onADExposure() {
                                AdEventReporter.reportAdImpress(interactionAd.getAdInfo());
                            }

                            @Override
                            public void onADClosed() {
                                // The listener hears the close before the exposure and close
                                // reports, then the next interstitial waterfall is preloaded.
                                try {
                                    if (interactionAd.getInteractionListener() != null) {
                                        interactionAd.getInteractionListener().onAdClose();
                                    }
                                    long showDuration = System.currentTimeMillis() - lastShowTime;
                                    AdEventReporter.reportExposure(interactionAd.getAdInfo(), showDuration);
                                    AdEventReporter.reportAdClose(interactionAd.getAdInfo());
                                    AdCache.getInstance().preloadInteractionAdWf(slot);
                                } catch (Exception ignored) {}
                            }

                            @Override
                            public void onADClicked() {
                                if (interactionAd.getInteractionListener() != null) {
                                    interactionAd.getInteractionListener().onAdClick(null);
                                }
                                AdEventReporter.reportAdClick(interactionAd.getAdInfo());
                                if (interactionAd.getAdInfo() != null && interactionAd.getAdInfo().isApp && !clickReported) {
                                    AdEventReporter.reportDownloadStart(interactionAd.getAdInfo());
                                    GdtAdapter.cacheAdInfo(interactionAd.getAdInfo().packageName, interactionAd.getAdInfo());
                                    clickReported = true;
                                }
                            }

                            @Override
                            public void onADLeftApplication() {
                                // noop
                            }

                            @Override
                            public void onRenderSuccess() {
                                // Built only after rendering; screen type is stored in clickCount
                                // and the template size in layoutType, weight and scale.
                                AdPayload payload = AdPayload.fromGdtInterstitial(
                                        slot.getSlotId(), slot.getUnitId(),
                                        interactionAd.getUnifiedInterstitialAD(), false);
                                payload.origin = origin;
                                payload.appInfo = slot.getAppInfo();
                                payload.webInfo = slot.getWebInfo();
                                payload.clickCount = slot.getScreenType();

                                payload.layoutType = slot.getTemplate();
                                payload.weight = slot.getExpressViewWidth();
                                payload.scale = slot.getExpressViewHeight();

                                // Same wf_switch "2" ECPM rule as the other formats.
                                try {
                                    String cpm;
                                    if ("2".equals(slot.getWf_switch())) {
                                        payload.ecpm = interactionAd.getUnifiedInterstitialAD().getECPM();
                                        payload.ecpmLevel = interactionAd.getUnifiedInterstitialAD().getECPMLevel();
                                        cpm = String.format("%.2f",
                                                interactionAd.getUnifiedInterstitialAD().getECPM() / 100.0f
                                        ).replace(",", ".");
                                    } else {
                                        cpm = slot.getCpm();
                                    }
                                    payload.cpm = cpm;
                                } catch (Exception ignored) {}

                                payload.rank = slot.getWf_switch();
                                payload.wfSort = slot.getWf_sort();
                                payload.validTime = slot.getValid_time();
                                payload.index = slot.getRty_cn();
                                // Latency is set just before the fill report and zeroed after it.
                                payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();

                                interactionAd.setAdInfo(payload);
                                AdEventReporter.reportFill(payload);
                                payload.createTime = 0;

                                // Outside bidding, the show event is reported once the ad has
                                // rendered.
                                if (!isBidding) {
                                    AdEventReporter.reportAdShow(payload);
                                }

                                // Delivery goes only to the listener as a one-element list; this
                                // path makes no duplicate check and no strategy callback.
                                if (listener != null) {
                                    List<UnionInteractionAd> resultList = new ArrayList<>();
                                    resultList.add(interactionAd);
                                    listener.onLoad(resultList);
                                }
                            }

                            @Override
                            public void onRenderFail() {
                                // Render failure is passed to the interaction listener with a null
                                // view, an empty message and code 0.
                                if (interactionAd.getInteractionListener() != null) {
                                    interactionAd.getInteractionListener().onRenderFail(null, "", 0);
                                }
                            }
                        })
        );

        interactionAd.getUnifiedInterstitialAD().setVideoOption(
                new VideoOption.Builder().setAutoPlayMuted(false).build()
        );
        // Uses the half-screen loadAD, while loadFullScreenVideo uses loadFullScreenAD on the same
        // SDK class.
        interactionAd.getUnifiedInterstitialAD().loadAD();
    }

    /**
     * 展示插屏广告。
     */
    public static void showInterstitial(UnifiedInterstitialAD interstitialAd, Activity activity) {
        // A null ad is reported as not shown with no payload; otherwise the full-screen show is
        // used.
        if (interstitialAd != null) {
            interstitialAd.showFullScreenAD(activity);
        } else {
            AdEventReporter.reportNoShow(null, "gdt");
        }
    }

    /**
     * 加载开屏广告（fetchAdOnly 模式，由调用方控制展示）。
     */
    public static void loadSplashFetch(final UnionAdSlot slot,
                                       final UnionSplashAd.UnionSplashAdListener listener,
                                       final AdLoadStrategy strategy,
                                       final String origin,
                                       final long timeout,
                                       final boolean isBidding) {
        // A null slot makes clone throw, which is caught, so it takes the same 60001 path as a
        // failed clone.
        UnionAdSlot clonedSlot = null;
        try {
            clonedSlot = slot.clone();
        } catch (Exception ignored) {}
        final UnionAdSlot finalSlot = clonedSlot;

        if (finalSlot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT开屏广告错误");
            }
            // finalSlot is always null here, so the report uses slot id 0.
            AdEventReporter.reportAdError(finalSlot == null ? 0L : finalSlot.getSlotId(),
                    "gdt", 60001, "");
            Integer.valueOf(60001);
        } else {
            // All later reads use the clone, not the caller's slot.
            AdEventReporter.reportRealSlot(finalSlot, "gdt");

            finalSlot.getUnitId();
            Long.valueOf(timeout);

            // 创建开屏广告封装
            final SplashAdImpl splashAd = new SplashAdImpl("gdt");

            // 创建 GDT 开屏广告（兼容 zoomout）
            SplashAD sdkSplash = new SplashAD(
                    UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                    finalSlot.getUnitId(),
                    new SplashADZoomOutListener() {

                        // Per-load flag so the download start and the package cache happen on the
                        // first click only.
                        private boolean clickReported;

                        @Override
                        public boolean isSupportZoomOut() {
                            // Zoom-out support is whatever the listener says, and false when there
                            // is no listener.
                            if (listener != null) {
                                return listener.isSupportZoomOut();
                            }
                            return false;
                        }

                        @Override
                        public void onZoomOutPlayFinish() {
                            // noop
                        }

                        // Reads the SDK object through the wrapper, which setSplashAd fills before
                        // fetchAdOnly is called.
                        @Override
                        public void onADLoaded(long expireTime) {
                            // 构建广告数据
                            AdPayload payload = AdPayload.fromGdtSplash(
                                    finalSlot.getSlotId(), finalSlot.getUnitId(),
                                    splashAd.getSplashAD());
                            payload.origin = origin;

                            try {
                                String cpm;
                                // Same wf_switch "2" ECPM rule as the other formats.
                                if ("2".equals(finalSlot.getWf_switch())) {
                                    payload.ecpm = splashAd.getSplashAD().getECPM();
                                    payload.ecpmLevel = splashAd.getSplashAD().getECPMLevel();
                                    cpm = String.format("%.2f",
                                            splashAd.getSplashAD().getECPM() / 100.0f
                                    ).replace(",", ".");
                                } else {
                                    cpm = finalSlot.getCpm();
                                }
                                payload.cpm = cpm;
                            } catch (Exception ignored) {}

                            payload.wfSort = finalSlot.getWf_sort();
                            payload.rank = finalSlot.getWf_switch();
                            payload.appInfo = finalSlot.getAppInfo();
                            payload.webInfo = finalSlot.getWebInfo();
                            payload.unitId = finalSlot.getUnitId();
                            payload.validTime = finalSlot.getValid_time();
                            // Load latency goes out with the fill report and is then zeroed.
                            payload.createTime = System.currentTimeMillis() - finalSlot.getStartFetchTime();

                            splashAd.setAdInfo(payload);
                            AdEventReporter.reportFill(payload);
                            payload.createTime = 0;

                            // Delivery goes only to the listener, with no duplicate check and no
                            // strategy callback; no show event is reported at load.
                            if (listener != null) {
                                listener.onLoad(splashAd);
                            }
                        }

                        @Override
                        public void onADDismissed() {
                            // Dismissal is reported as a time-over event and passed on as
                            // onAdTimeOver.
                            AdEventReporter.reportTimeOver(splashAd.getAdInfo());
                            if (splashAd.getInteractionListener() != null) {
                                splashAd.getInteractionListener().onAdTimeOver();
                            }
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            // Bidding failures skip the slot-error report.
                            if (isBidding) {
                                new StringBuilder().append(error.getErrorCode()).append(":").append(error.getErrorMsg());
                            } else {
                                AdEventReporter.reportSlotError(finalSlot, "gdt",
                                        60007,
                                        error.getErrorCode() + ":" + error.getErrorMsg());
                            }
                            Integer.valueOf(error.getErrorCode());
                            error.getErrorMsg();

                            // An unfinished strategy continues; otherwise the listener gets the
                            // error with a fixed prefix on its message.
                            if (strategy != null && !strategy.isLoadDone()) {
                                strategy.startLoad("gdt");
                            } else if (listener != null) {
                                listener.onError(error.getErrorCode(),
                                        "请求GDT开屏广告失败 " + error.getErrorMsg());
                            }
                        }

                        @Override
                        public void onADClicked() {
                            // The listener gets the click first; download start and caching happen
                            // on the first app-ad click only.
                            if (splashAd.getInteractionListener() != null) {
                                splashAd.getInteractionListener().onAdClick(null);
                            }
                            AdEventReporter.reportAdClick(splashAd.getAdInfo());
                            if (splashAd.getAdInfo() != null && splashAd.getAdInfo().isApp && !clickReported) {
                                AdEventReporter.reportDownloadStart(splashAd.getAdInfo());
                                GdtAdapter.cacheAdInfo(splashAd.getAdInfo().packageName, splashAd.getAdInfo());
                                clickReported = true;
                            }
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            // noop
                        }

                        @Override
                        public void onADExposure() {
                            // Exposure only reports the impression; the listener's show callback
                            // comes from onADPresent.
                            AdEventReporter.reportAdImpress(splashAd.getAdInfo());
                        }

                        @Override
                        public void onADPresent() {
                            // The listener's show callback gets a null view.
                            if (splashAd.getInteractionListener() != null) {
                                splashAd.getInteractionListener().onAdShow(null);
                            }
                        }

                        @Override
                        public void onZoomOut() {
                            // The zoom-out event is passed to the load listener, not the
                            // interaction listener.
                            if (listener != null) {
                                listener.onZoomOut();
                            }
                        }
                    }, (int) timeout);

            // 设置到封装对象中，调用 fetchAdOnly() 拉取广告
            splashAd.setSplashAd(sdkSplash);
            // Fetch only: display is left to the caller, and showSplash and showSplashWithInfo in
            // this class take a SplashAD for that.
            sdkSplash.fetchAdOnly();
        }
    }

    /**
     * 加载全屏开屏广告（fetchFullScreenAdOnly 模式）。
     */
    public static void loadFullScreenSplash(final UnionAdSlot slot, final AdRequest request) {
        // Same null-request and null-slot handling as the other AdRequest loaders.
        if (request == null) {
            return;
        }
        if (slot == null) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60001, "请求GDT全屏开屏广告错误");
            }
            boolean isBidding = request.isBidding;
            if (isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                        "gdt", 60001, "");
            }
            Integer.valueOf(60001);
            return;
        }

        // The ADX splash timeout is cast to int and used as the fetch timeout below.
        long splashTimeout = AdTool.getAdTool().getAdxManager().getSplashTimeout();
        AdEventReporter.cacheOrReportSlot(slot, "gdt", request.isBidding);

        // The splashAd field is filled below; the bidding methods fall back to it when
        // interstitialAd and expressView are null.
        final FullScreenAdImpl impl = new FullScreenAdImpl(null, "gdt");

        // 创建 GDT 全屏开屏广告
        impl.splashAd = new SplashAD(
                UnionActivityUtils.getInstance().getCurrentActivity(),
                slot.getUnitId(),
                new SplashADListener() {

                    private boolean clickReported;
                    // Zero until onADPresent runs, so a dismissal before presenting reports a
                    // duration equal to the current epoch time.
                    private long shownAt = 0L;

                    @Override
                    public void onADClicked() {
                        // The listener gets the click first; download start and caching happen on
                        // the first app-ad click only.
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdVideoBarClick();
                        }
                        AdEventReporter.reportAdClick(impl.getAdInfo());
                        if (impl.getAdInfo() != null && impl.getAdInfo().isApp && !clickReported) {
                            AdEventReporter.reportDownloadStart(impl.getAdInfo());
                            GdtAdapter.cacheAdInfo(impl.getAdInfo().packageName, impl.getAdInfo());
                            clickReported = true;
                        }
                    }

                    @Override
                    public void onADDismissed() {
                        // Dismissal reports close and exposure, then tells the listener close
                        // followed by a reward verify that is always true. The render listener
                        // gets a render failure with the text "gdt onADDismissed", and video ads
                        // are preloaded.
                        AdEventReporter.reportAdClose(impl.getAdInfo());
                        AdEventReporter.reportExposure(impl.getAdInfo(), System.currentTimeMillis() - shownAt);
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdClose();
                            impl.getAdInteractionListener().onRewardVerify(true, 0, "");
                        }
                        if (impl.renderListener != null) {
                            impl.renderListener.onRenderFail("gdt onADDismissed");
                        }
                        AdSlotDispatcher.preloadVideoAds(impl.getAdInfo());
                    }

                    @Override
                    public void onADExposure() {
                        AdEventReporter.reportAdImpress(impl.getAdInfo());
                    }

                    @Override
                    public void onADLoaded(long expireTime) {
                        Long.valueOf(expireTime);
                        // 构建广告数据
                        AdPayload payload = AdPayload.fromGdtSplash(
                                slot.getSlotId(), slot.getUnitId(), impl.splashAd);
                        payload.origin = request.origin;

                        try {
                            String cpm;
                            // Same wf_switch "2" ECPM rule as the other formats.
                            if ("2".equals(slot.getWf_switch())) {
                                payload.ecpm = impl.splashAd.getECPM();
                                payload.ecpmLevel = impl.splashAd.getECPMLevel();
                                cpm = String.format("%.2f",
                                        impl.splashAd.getECPM() / 100.0f
                                ).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            payload.cpm = cpm;
                        } catch (Exception e) {
                            e.getMessage();
                        }

                        payload.wfSort = slot.getWf_sort();
                        payload.rank = slot.getWf_switch();
                        payload.appInfo = slot.getAppInfo();
                        // Fixed bid floor "1", as in the other full-screen formats.
                        payload.bidFloor = "1";
                        payload.webInfo = slot.getWebInfo();
                        payload.unitId = slot.getUnitId();
                        payload.validTime = slot.getValid_time();
                        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();

                        impl.setAdInfo(payload);

                        boolean isSame = MaterialChecker.isSame(
                                slot.getSlotId(), payload);

                        // A bidding duplicate returns without delivery; the strategy gets 60007
                        // and continues when onError returns false.
                        if (request.isBidding && isSame) {
                            // 竞价模式下已存在相同物料 → 不做缓存
                            AdEventReporter.reportFillSame(payload);
                            if (request.strategy != null) {
                                if (!request.strategy.onError(60007,
                                        "请求GDT开屏视频广告成功、存在相同的物料，不做缓存")) {
                                    request.strategy.startLoad("gdt");
                                }
                            }
                            return;
                        }

                        // Fill and load latency are reported, then the show event outside bidding.
                        AdEventReporter.reportFill(payload);
                        payload.createTime = 0;
                        if (!request.isBidding) {
                            AdEventReporter.reportAdShow(payload);
                        }

                        // Bidding with a strategy goes to the strategy; otherwise the full-screen
                        // listener.
                        if (request.strategy != null && request.isBidding) {
                            request.strategy.onAdLoaded(impl);
                        } else if (request.fullScreenListener != null) {
                            request.fullScreenListener.onLoad(impl);
                        }
                    }

                    @Override
                    public void onADPresent() {
                        // Timestamp read by onADDismissed for the exposure duration.
                        shownAt = System.currentTimeMillis();
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdShow();
                        }
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        Long.valueOf(millisUntilFinished);
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // Bidding skips the slot-error report.
                        if (request.isBidding) {
                            new StringBuilder().append(error.getErrorCode()).append(":").append(error.getErrorMsg());
                        } else {
                            AdEventReporter.reportSlotError(slot, "gdt",
                                    60007,
                                    error.getErrorCode() + ":" + error.getErrorMsg());
                        }
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();

                        // Uses isLoadDone rather than the strategy's onError return value, unlike
                        // loadFullScreenVideo.
                        if (request.strategy != null && !request.strategy.isLoadDone()) {
                            request.strategy.startLoad("gdt");
                        } else if (request.fullScreenListener != null) {
                            request.fullScreenListener.onError(error.getErrorCode(),
                                    "请求GDT全屏开屏广告失败 " + error.getErrorMsg());
                        }
                    }
                }, (int) splashTimeout);

        // Fetch only; the ad is delivered through onADLoaded and displayed by whoever receives the
        // wrapper.
        impl.splashAd.fetchFullScreenAdOnly();
    }

    // ==================== 全屏广告 ====================

    /**
     * 加载全屏模板信息流广告。
     */
    public static void loadExpressNative(final UnionAdSlot slot, final AdRequest request) {
        // Same null-request and null-slot handling as the other AdRequest loaders.
        if (request == null) {
            return;
        }
        if (slot == null) {
            if (request.fullScreenListener != null) {
                request.fullScreenListener.onError(60001, "请求GDT全屏信息流广告错误");
            }
            boolean isBidding = request.isBidding;
            if (isBidding) {
                if (slot != null) {
                    slot.getSlotId();
                }
            } else {
                AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                        "gdt", 60001, "");
            }
            Integer.valueOf(60001);
            return;
        }

        // Records the slot request with the bidding flag.
        AdEventReporter.cacheOrReportSlot(slot, "gdt", request.isBidding);

        final FullScreenAdImpl impl = new FullScreenAdImpl(null, "gdt");

        // A zero width falls back to the screen width in dp, so on a 360 dp screen a width of 0
        // becomes 360.
        float width = slot.getExpressViewWidth();
        if (slot.getExpressViewWidth() == 0.0f) {
            width = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        }

        // Global flags may override the size with MATCH_PARENT or WRAP_CONTENT; otherwise the
        // dimensions are cut to int.
        int adWidth = AdConstant.isAdFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : (int) width;
        int adHeight = AdConstant.isAdAutoHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) slot.getExpressViewHeight();
        slot.getUnitId();
        Float.valueOf(width);
        ADSize adSize = new ADSize(adWidth, adHeight);

        // 创建 GDT 全屏模板广告
        final NativeExpressAD expressAd = new NativeExpressAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                adSize,
                slot.getUnitId(),
                new NativeExpressAD.NativeExpressADListener() {

                    // Per-load flag so the download start and the package cache happen on the
                    // first click only.
                    private boolean clickReported;

                    @Override
                    public void onADLoaded(List<NativeExpressADView> viewList) {
                        if (request == null) {
                            return;
                        }

                        // An empty list goes to the strategy's onError, which starts the next load
                        // when it returns false, or else to the listener; code 60008 is reported
                        // either way.
                        if (viewList == null || viewList.size() == 0) {
                            if (request.strategy != null) {
                                if (!request.strategy.onError(-1,
                                        "请求GDT模板信息流广告无返回数据")) {
                                    request.strategy.startLoad("gdt");
                                }
                            } else if (request.fullScreenListener != null) {
                                request.fullScreenListener.onError(-1,
                                        "请求GDT模板信息流广告无返回数据");
                            }
                            AdEventReporter.reportAdError(slot.getSlotId(),
                                    "gdt", 60008, "");
                            return;
                        }

                        // 构建广告数据
                        AdPayload payload = AdPayload.fromGdtExpressView(
                                slot.getSlotId(), slot.getUnitId(), viewList.get(0), true);
                        // Only the first view is used, and its payload is built with the
                        // full-screen flag true.
                        payload.origin = request.origin;
                        payload.appInfo = slot.getAppInfo();
                        payload.webInfo = slot.getWebInfo();

                        try {
                            String cpm;
                            // With wf_switch "2", the first view's ECPM in cents is formatted to
                            // two decimals, otherwise the slot cpm.
                            if ("2".equals(slot.getWf_switch())) {
                                payload.ecpm = viewList.get(0).getECPM();
                                payload.ecpmLevel = viewList.get(0).getECPMLevel();
                                cpm = String.format("%.2f",
                                        viewList.get(0).getECPM() / 100.0f
                                ).replace(",", ".");
                            } else {
                                cpm = slot.getCpm();
                            }
                            payload.cpm = cpm;
                        } catch (Exception ignored) {}

                        payload.validTime = slot.getValid_time();
                        payload.rank = slot.getWf_switch();
                        payload.wfSort = slot.getWf_sort();
                        // Fixed bid floor "1", as in the other full-screen formats.
                        payload.bidFloor = "1";
                        payload.serverData = slot.getAd_online_staus();
                        payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();
                        payload.pageIndex = slot.getReq_count();
                        payload.index = slot.getRty_cn();
                        payload.showing = slot.isIs_force();

                        impl.setAdInfo(payload);
                        // With interstitialAd left null, the bidding methods notify this express
                        // view for this wrapper.
                        impl.expressView = viewList.get(0);

                        boolean isSame = MaterialChecker.isSame(
                                slot.getSlotId(), payload);

                        // A bidding duplicate is reported and not delivered; the strategy gets
                        // 60007 and continues when onError returns false.
                        if (request.isBidding && isSame) {
                            // 竞价模式下已存在相同物料 → 不做缓存
                            AdEventReporter.reportFillSame(payload);
                            if (request.strategy != null) {
                                if (!request.strategy.onError(60007,
                                        "请求GDT信息流视频广告成功、存在相同的物料，不做缓存")) {
                                    request.strategy.startLoad("gdt");
                                }
                            }
                        } else {
                            // 非竞价模式 → 上报展示并回调监听；竞价模式 → 回调策略
                            AdEventReporter.reportFill(payload);
                            payload.createTime = 0;
                            if (!request.isBidding) {
                                AdEventReporter.reportAdShow(payload);
                            }

                            // Bidding loads with a strategy go to the strategy; every other case
                            // goes to the full-screen listener.
                            if (request.strategy != null && request.isBidding) {
                                request.strategy.onAdLoaded(impl);
                            } else if (request.fullScreenListener != null) {
                                request.fullScreenListener.onLoad(impl);
                            }
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        // Render results go to the wrapper's render listener, if one was set by
                        // the time rendering finishes.
                        if (impl.renderListener != null) {
                            impl.renderListener.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        if (impl.renderListener != null) {
                            impl.renderListener.onRenderFail("gdt onRenderFail");
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // Bidding skips the slot-error report; a strategy decides the next load
                        // through onError, otherwise the listener hears it.
                        try {
                            Integer.valueOf(error.getErrorCode());
                            error.getErrorMsg();

                            boolean isBidding = request.isBidding;
                            Boolean.valueOf(isBidding);
                            if (!isBidding) {
                                AdEventReporter.reportSlotError(slot, "gdt",
                                        60007,
                                        error.getErrorCode() + ":" + error.getErrorMsg());
                            }

                            if (request.strategy != null) {
                                if (!request.strategy.onError(error.getErrorCode(), error.getErrorMsg())) {
                                    request.strategy.startLoad("gdt");
                                }
                            } else if (request.fullScreenListener != null) {
                                request.fullScreenListener.onError(error.getErrorCode(), error.getErrorMsg());
                            }
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        // Exposure stamps the wrapper's show time, forces source "gdt", reports
                        // the show outside bidding and the impression, and sets up AdGuard with
                        // the package.
                        impl.shownAt = System.currentTimeMillis();
                        if (impl.getAdInfo() != null) {
                            impl.getAdInfo().source = "gdt";
                        }
                        if (!request.isBidding) {
                            AdEventReporter.reportAdShow(impl.getAdInfo());
                        }
                        AdEventReporter.reportAdImpress(impl.getAdInfo());
                        if (impl.getAdInfo() != null) {
                            AdGuard.init(impl.getAdInfo().packageName);
                        }
                        if (impl != null && impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdShow();
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        // Closing only dismisses the feed dialog; no close report or listener
                        // callback happens here.
                        FeedDialogUtils.dismissFeedDialog();
                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        // The listener gets the click first; download start and caching happen on
                        // the first app-ad click only.
                        if (impl.getAdInteractionListener() != null) {
                            impl.getAdInteractionListener().onAdVideoBarClick();
                        }
                        AdEventReporter.reportAdClick(impl.getAdInfo());
                        if (impl.getAdInfo() != null && impl.getAdInfo().isApp && !clickReported) {
                            AdEventReporter.reportDownloadStart(impl.getAdInfo());
                            GdtAdapter.cacheAdInfo(impl.getAdInfo().packageName, impl.getAdInfo());
                            clickReported = true;
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {
                        // noop
                    }
                });

        // 设置视频选项并加载广告
        expressAd.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
        // Requests one ad, and only the first returned view is used anyway.
        expressAd.loadAD(1);
    }

    /**
     * 加载 Draw 视频广告。
     */
    public static void loadDrawVideo(final UnionAdSlot slot,
                                     final AdLoadStrategy strategy,
                                     final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                     final String origin,
                                     final boolean isBidding) {
        // A null slot gives the listener 60001 and always reports an ad error with slot id 0.
        if (slot == null) {
            if (listener != null) {
                listener.onError(60001, "请求GDT draw广告错误");
            }
            AdEventReporter.reportAdError(slot == null ? 0L : slot.getSlotId(),
                    "gdt", 60001, "");
            Integer.valueOf(60001);
            return;
        }

        int adCount = slot.getAdCount();
        Integer.valueOf(adCount);

        // The real slot request is recorded before the static nativeFeedAd, shared with
        // loadNativeFeed, is replaced below.
        AdEventReporter.reportRealSlot(slot, "gdt");

        // 创建 GDT 原生广告（用于 Draw 视频）
        nativeFeedAd = new NativeUnifiedAD(
                UnionActivityUtils.getInstance().getCurrentNotAdActivity(),
                slot.getUnitId(),
                new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> adDataList) {
                        // An empty result first lets an unfinished strategy continue, otherwise
                        // gives the listener -1; code 60008 is reported only outside bidding.
                        if (adDataList == null || adDataList.size() == 0) {
                            if (strategy != null && !strategy.isLoadDone()) {
                                strategy.startLoad("gdt");
                            } else if (listener != null) {
                                listener.onError(-1,
                                        "请求GDT draw广告无返回数据");
                            }
                            if (!isBidding) {
                                AdEventReporter.reportAdError(slot.getSlotId(),
                                        "gdt", 60008, "");
                            }
                        } else {
                            Integer.valueOf(adDataList.size());
                            List<UnionDrawVideoAd> resultList = new ArrayList<>();

                            // Each data item becomes a draw ad. Price is always the slot cpm here,
                            // with no ECPM branch, and screen type goes into clickCount.
                            for (int i = 0; i < adDataList.size(); i++) {
                                AdPayload payload = AdPayload.fromGdtNativeData(
                                        slot.getSlotId(), slot.getUnitId(), adDataList.get(i));
                                payload.origin = origin;
                                payload.appInfo = slot.getAppInfo();
                                payload.webInfo = slot.getWebInfo();
                                payload.weight = slot.getExpressViewWidth();
                                payload.scale = slot.getExpressViewHeight();

                                payload.clickCount = slot.getScreenType();
                                payload.layoutType = slot.getTemplate();
                                payload.weight = slot.getExpressViewWidth();
                                payload.scale = slot.getExpressViewHeight();

                                payload.cpm = slot.getCpm();
                                payload.rank = slot.getWf_switch();
                                payload.wfSort = slot.getWf_sort();
                                payload.validTime = slot.getValid_time();
                                payload.createTime = System.currentTimeMillis() - slot.getStartFetchTime();

                                // The wrapper receives the SDK data, the payload, the slot's scene
                                // and the slot itself.
                                DrawVideoAdImpl drawAd = new DrawVideoAdImpl(
                                        adDataList.get(i), payload, slot.getScene(), slot);
                                // Ads are collected whether or not a listener exists, but only a
                                // listener receives the list.
                                resultList.add(drawAd);

                                // Each ad's fill is reported with its load latency, which is then
                                // zeroed.
                                AdEventReporter.reportFill(payload);
                                payload.createTime = 0;
                                drawAd.toString();
                            }

                            if (listener != null) {
                                listener.onLoad(resultList);
                            }
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // An unfinished strategy continues, otherwise the listener hears the
                        // error; the slot error is reported only outside bidding.
                        if (strategy != null && !strategy.isLoadDone()) {
                            strategy.startLoad("gdt");
                        } else if (listener != null) {
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                        if (!isBidding) {
                            AdEventReporter.reportSlotError(slot, "gdt",
                                    60007,
                                    error.getErrorCode() + ":" + error.getErrorMsg());
                        }
                        Integer.valueOf(error.getErrorCode());
                        error.getErrorMsg();
                    }
                });

        // 加载原生广告数据
        nativeFeedAd.loadData(slot.getAdCount());
    }

    // ==================== 其他 ====================

    /**
     * 展示激励视频广告。
     */
    public static void showRewardVideo(RewardVideoAD rewardAd, AdPayload adInfo) {
        // A null ad is reported as not shown with the caller's payload.
        if (rewardAd != null) {
            rewardAd.showAD();
        } else {
            AdEventReporter.reportNoShow(adInfo, "gdt");
        }
    }

    /**
     * 展示插屏广告（未就绪时延迟 1 秒再展示）。
     */
    public static void showInterstitialDelayed(final UnifiedInterstitialAD interstitialAd,
                                               AdPayload adInfo, final Activity activity) {
        // A valid ad is shown at once; otherwise one more attempt runs 1000 ms later on the main
        // thread, with no second validity check and any exception ignored.
        if (interstitialAd != null) {
            if (interstitialAd.isValid()) {
                interstitialAd.show(activity);
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            interstitialAd.show(activity);
                        } catch (Exception ignored) {}
                    }
                }, 1000);
            }
        } else {
            // A null ad is reported as not shown with the caller's payload, and no retry is
            // scheduled.
            AdEventReporter.reportNoShow(adInfo, "gdt");
        }
    }
}
