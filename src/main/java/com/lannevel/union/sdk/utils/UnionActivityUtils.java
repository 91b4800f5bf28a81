package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's current activity through the activity lifecycle callbacks AdUnionTool
 * registers; the networks' own ad activities are followed apart, so a load can be given the app's
 * activity under a showing ad.
 */
public final class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {

    private static final UnionActivityUtils INSTANCE = new UnionActivityUtils();
    /** Packages of the ad networks' SDKs, whose activities show ads. */
    private static final String[] AD_PACKAGES = {"com.qq.e.", "com.kwad.", "com.noah.",
            "com.bytedance.sdk.openadsdk.", "com.baidu.mobads.", "com.heytap.msp.mobad."};

    /**
     * Weak references keep this singleton from holding a finished activity in memory.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private WeakReference<Activity> currentNotAd = new WeakReference<>(null);

    public static UnionActivityUtils getInstance() {
        return INSTANCE;
    }

    /** The activity in front, an ad's or the app's; null before any. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    /** The last of the app's own activities to come in front; null before any. */
    public Activity getCurrentNotAdActivity() {
        return currentNotAd.get();
    }

    private static boolean isAdActivity(Activity activity) {
        String name = activity.getClass().getName();
        for (String adPackage : AD_PACKAGES) {
            // Matching is by class-name prefix, so every activity in these packages counts as an
            // ad's.
            if (name.startsWith(adPackage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A new activity counts as in front as soon as it is created, before its resume callback.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        // Ad activities replace only current, so currentNotAd keeps pointing at the app's activity
        // under the ad.
        if (!isAdActivity(activity)) {
            currentNotAd = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only if the destroyed activity is still the one held. A later
        // activity that already came in front is kept.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        if (currentNotAd.get() == activity) {
            currentNotAd = new WeakReference<>(null);
        }
    }
}
