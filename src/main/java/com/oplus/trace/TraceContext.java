/*
 * Keeps one TraceContext per string key in a static map, each holding a Context and the app's
 * AppInfo. A supplied AppInfo has its empty name fields filled from AppMetaReader. Without one,
 * the info is read from PackageManager. If that read fails, the shared EMPTY value is stored and
 * getConfig retries the read on each later call until it succeeds.
 */
package com.oplus.trace;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.oplus.trace.util.AppMetaReader;
import com.oplus.trace.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class TraceContext {
    /**
     * Only read and written inside the static synchronized methods. getOrCreate calls getByKey
     * while already holding the same class lock, which is allowed because Java locks are
     * reentrant.
     */
    private static Map<String, TraceContext> instances = new HashMap<>();

    private final String key;
    private final Context context;

    private AppInfo appInfo;

    private TraceContext(String key, Context context, AppInfo appInfo) {
        this.key = key;
        this.context = context;
        this.appInfo = (appInfo != null) ? completeConfig(context, appInfo) : createDefaultConfig(context);
    }

    private static String packageNotFoundMessage() {
        return "createDefaultConfig PackageManager.NameNotFoundException.";
    }

    public static synchronized TraceContext getByKey(String key) {
        return instances.get(key);
    }

    /**
     * The first call for a key decides its contents: later calls with the same key return the
     * existing instance and ignore the context and appInfo passed in.
     */
    public static synchronized TraceContext getOrCreate(String key,
                                                        Context context,
                                                        AppInfo appInfo) {
        TraceContext tc = getByKey(key);
        if (tc == null) {
            tc = new TraceContext(key, context, appInfo);
            instances.put(key, tc);
        }
        return tc;
    }

    /**
     * On NameNotFoundException the error is logged and EMPTY is returned, which getConfig treats
     * as "not loaded yet" and retries later.
     */
    private AppInfo createDefaultConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError("OTrackContext", TraceContext::packageNotFoundMessage);
        }
        if (packageInfo == null) {
            return AppInfo.EMPTY;
        }
        AppInfo.Builder builder = new AppInfo.Builder()
                .setPackageName(packageInfo.packageName)
                .setVersionName(packageInfo.versionName)
                .setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        return builder.build();
    }

    /**
     * Changes the caller's AppInfo in place and returns that same object. TextUtils.isEmpty treats
     * null as empty, so both unset builder fields and "" values are filled in.
     */
    private AppInfo completeConfig(Context context, AppInfo appInfo) {
        if (TextUtils.isEmpty(appInfo.getPackageName()))
            appInfo.setPackageName(AppMetaReader.readPackageName(context));

        if (TextUtils.isEmpty(appInfo.getVersionName()))
            appInfo.setVersionName(AppMetaReader.readVersionName(context));

        if (TextUtils.isEmpty(appInfo.getAppName()))
            appInfo.setAppName(AppMetaReader.readAppName(context));

        return appInfo;
    }

    public AppInfo getConfig() {
        if (AppInfo.EMPTY.equals(appInfo))
            appInfo = createDefaultConfig(context);

        return appInfo;
    }
}
