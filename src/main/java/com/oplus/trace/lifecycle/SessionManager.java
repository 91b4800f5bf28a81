/*
 * Tracks the current session id and the last time the app left the foreground, both in fields and
 * in MemoryPrefs. resumeSession keeps the stored id if the app returns within 30 seconds of the
 * recorded exit, otherwise it creates and stores a new random UUID. getSessionId resumes lazily
 * when no id is held yet.
 */
package com.oplus.trace.lifecycle;

import android.content.Context;

import com.oplus.memory.pref.MemoryPrefs;

import java.util.UUID;

public class SessionManager {
    private String sessionId = null;
    private long exitTime = 0;

    private SessionManager() {

    }

    private String newSessionId() {
        return UUID.randomUUID().toString();
    }

    public static SessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void saveExitTime(Context context, long time) {
        MemoryPrefs.putLong(context, "AppExitTime", time);
    }

    private void saveSessionId(Context context, String sessionId) {
        MemoryPrefs.putString(context, "AppSessionId", sessionId);
    }

    private long loadExitTime(Context context) {
        return MemoryPrefs.getLong(context, "AppExitTime", 0L);
    }

    private String loadSessionId(Context context) {
        return MemoryPrefs.getString(context, "AppSessionId", "");
    }

    /**
     * An exitTime of 0 means none recorded in this process, so the stored value is used. For
     * example, exit at 1,000,000 ms and now 1,020,000 gives a diff of 20,000, which is inside the
     * window. A stored 0 gives a huge diff and a new session. The diff must be positive, so an
     * exit time at or after now counts as outside the window.
     */
    private boolean isWithinSessionWindow(Context context) {
        if (exitTime == 0L) {
            exitTime = loadExitTime(context);
        }
        long diff = System.currentTimeMillis() - this.exitTime;
        return diff > 0 && diff < 30000L;
    }

    public void startNewSession(Context context) {
        this.sessionId = newSessionId();
        saveSessionId(context, this.sessionId);
    }

    public void recordExitTime(Context context) {
        this.exitTime = System.currentTimeMillis();
        saveExitTime(context, this.exitTime);
    }

    public void resumeSession(Context context) {
        if (!isWithinSessionWindow(context)) {
            // 上一次退出时间不在30秒内
            // 启动新的session
            startNewSession(context);
        } else {
            // 否则沿用之前的session
            sessionId = loadSessionId(context);
        }
    }

    /**
     * Only the first call, or a call before any resume, touches the stored values; after that the
     * cached id is returned.
     */
    public String getSessionId(Context context) {
        if (sessionId == null) {
            resumeSession(context);
        }
        return sessionId;
    }

    private static class InstanceHolder {
        private static final SessionManager INSTANCE = new SessionManager();
    }
}
