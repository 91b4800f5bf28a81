/*
 * Counts started activities to detect when the app comes to the foreground or leaves it, and
 * drives SessionManager from those transitions. The single instance is registered once with the
 * Application. onActivityStarted and onActivityStopped move the counter up and down.
 * onActivityResumed with exactly one activity started resumes or renews the session, and a stop
 * that brings the count to zero records the exit time.
 */
package com.oplus.trace.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onActivityStarted and onActivityStopped.
     */
    private int startedCount = 0;
    private boolean registered;

    private ForegroundMonitor() {

    }

    private boolean isOnlyActivityStarted() {
        return startedCount == 1;
    }

    private boolean isNoActivityStarted() {
        return startedCount == 0;
    }

    public static ForegroundMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    /**
     * Switching from activity A to B: B starts (count 2) and resumes before A stops, so no session
     * call is made. On a cold start, A starts (count 1) and resumes, which triggers resumeSession.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // 只有这一个Activity被启动了（当前的这一个刚被resume）
        // 需要恢复或启动新的session
        if (isOnlyActivityStarted()) {
            SessionManager.getInstance().resumeSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
        // do nothing
    }


    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 没有已启动的Activity时（退到后台或退出），记录退出时间
        startedCount--;
        // In the A-to-B switch, A's stop brings the count from 2 to 1, so no exit time is
        // recorded.
        if (isNoActivityStarted()) {
            SessionManager.getInstance().recordExitTime(activity.getApplicationContext());
        }
    }

    /**
     * The flag stops a second registration, which would make every start and stop count twice.
     */
    public synchronized void register(final Application app) {
        if (!registered) {
            app.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    private static class InstanceHolder {
        private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }
}
