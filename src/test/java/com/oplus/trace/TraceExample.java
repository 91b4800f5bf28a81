/*
 * Runnable walkthrough of the trace SDK that prints what it sees. It points the usertrace URL at a
 * loopback backend and registers ForegroundMonitor on the application. Two activities then move
 * through their lifecycles while Robolectric's clock is advanced, and SessionManager's id is
 * printed after each return: 10 s away keeps it, 31 s away is past the window
 * ForegroundMonitorTest checks. Last it prints a formatted log line and the AppInfo, sends one
 * event through SenderSelector and prints whichever receiver got it: the backend's /trace path or
 * OplusTraceManager's in-process list.
 */
package com.oplus.trace;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import backend.BackendStandIn;

import com.oplus.log.format.LogJsonFormatter;
import com.oplus.os.OplusTraceManager;
import com.oplus.trace.event.TraceEvent;
import com.oplus.trace.lifecycle.ForegroundMonitor;
import com.oplus.trace.lifecycle.SenderSelector;
import com.oplus.trace.lifecycle.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/**
 * Start of the trace SDK: the host registers the foreground monitor, two activities come and go,
 * and an event goes out through the sender the device calls for (-Doplus.os.version=13: the ROM's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oplus.trace.lifecycle") // its clock is then Robolectric's
public class TraceExample {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // Set before anything is sent, so an HTTP delivery goes to the backend.
        System.setProperty("usertrace.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, so the monitor gets the first activity's
        // lifecycle callbacks.
        ForegroundMonitor.getInstance().register(app);
        SessionManager sessions = SessionManager.getInstance();
        // Robolectric's clock starts near 0, which the session window reads as a recent exit.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("foreground: session " + sessions.getSessionId(app));
        // Pause, build the next, then stop follows the order of a real switch, with the second
        // activity resumed before the first one stops.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        System.out.println("second activity: session " + sessions.getSessionId(app));
        second.pause().stop();
        // 10 s is under the 30 s window, so the printed id should match the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        second.restart().resume();
        System.out.println("back after 10 s: session " + sessions.getSessionId(app));
        second.pause().stop();
        // 31 s is past the window, so a new id is expected here.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        second.restart().resume();
        String session = sessions.getSessionId(app);
        System.out.println("back after 31 s: session " + session);

        // Level 4 is passed as a byte, as format takes it.
        System.out.println("log line: " + new LogJsonFormatter().format("TraceExample", "started", (byte) 4));
        AppInfo info = TraceContext.getOrCreate("example", app, null).getConfig();
        System.out.println("app info: " + info.getPackageName() + " " + info.getVersionName() + " " + info.getAppName());

        SenderSelector.getInstance().send(app, new TraceEvent("session_resume", Collections.singletonMap("session", session)));
        // An empty ROM list means the HTTP sender was chosen; await then waits up to 5 s for one
        // request on /trace.
        if (OplusTraceManager.received().isEmpty()) {
            System.out.println("usertrace server received: " + backend.await("/trace", 1, 5000));
        } else {
            System.out.println("ROM trace service received: " + OplusTraceManager.received());
        }
        backend.stop();
    }
}
