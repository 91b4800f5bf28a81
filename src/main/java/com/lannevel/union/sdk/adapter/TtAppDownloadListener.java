package com.lannevel.union.sdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTDownloadListener;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.PkgInstallUtils;

import java.util.HashMap;

/**
 * The CSJ SDK's download listener: records the apps its ads download ("tt_download_<pkg>", read by
 * DownloadUtils), as GdtAdapter's APK listener does for GDT.
 */
public final class TtAppDownloadListener implements TTDownloadListener {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Suppresses repeat uninstall reports when the same package downloads twice in a row. */
    private static String lastPackageName = "";

    public TtAppDownloadListener(Activity activity) {
    }

    @Override
    public void onDownloadFinished(final String packageName, final String appName, final String fileName) {
        try {
            // Recorded at once, before the delayed check, so the download flag is stored even if
            // the check never runs.
            PkgInstallUtils.cacheDownloadInfo(packageName, true);
            // The install check waits for the configured delay so the package state can settle.
            mainHandler.postDelayed(() -> {
                HashMap<String, String> info = new HashMap<>();
                info.put("app_name", appName);
                info.put("package_name", packageName);
                info.put("file_name", fileName);
                info.put("download_timestamp", String.valueOf(System.currentTimeMillis()));
                info.put("download_source", "tt");
                // Stored before the repeat check, so a repeat download of the same package still
                // refreshes its record and timestamp.
                SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putHashMap("tt_download_" + packageName, info);
                // Only the previous package is compared: A, B, A reports A twice. The check runs
                // on the main looper, so these posts never race on the field.
                if (lastPackageName.equals(packageName)) {
                    return;
                }
                lastPackageName = packageName;
                InstallCallbackListener listener = AdUnionTool.getAdTool().getInstallListener();
                // Reported only when the host set an install listener and the app is still not
                // installed once the delay ends.
                if (listener != null && !PkgInstallUtils.isAPKInstalled(packageName)) {
                    AdEventReporter.reportDownloadUninstall(info, "tt", packageName);
                    // Event 101: an app downloaded and not installed yet.
                    listener.onAdEvent(101, "tt", info);
                }
            }, AdTool.getAdTool().getAdxManager().getInstalledStatusTime());
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
