/*
 * Checks SessionManager's session window as ForegroundMonitor reports foreground changes. The id
 * stays the same while activities hand over to each other and after a return within 29 s, and a
 * new id comes after 31 s away. Time moves only by ShadowSystemClock.advanceBy, and the
 * instrumented package makes the lifecycle code read that clock.
 */
package com.oplus.trace.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oplus.trace.lifecycle") // its clock is then Robolectric's
public class ForegroundMonitorTest {

    @Test
    public void sessionIsKeptWithin30SecondsAndRenewedAfter() {
        // Robolectric's clock starts near 0, which the session window reads as a recent exit.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        Application app = RuntimeEnvironment.getApplication();
        ForegroundMonitor.getInstance().register(app);
        SessionManager sessions = SessionManager.getInstance();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        String session = sessions.getSessionId(app);
        // The id is 36 characters long, the length UUID.toString() gives.
        assertEquals(36, session.length());
        first.pause();
        // The second activity is set up between the first one's pause and stop, so at no moment
        // are both stopped.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        second.pause().stop();
        // 29 s is just inside the 30 s window, so the return must reuse the session; the 31 s
        // below is just outside it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        second.restart().resume();
        assertEquals(session, sessions.getSessionId(app));

        second.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        second.restart().resume();
        assertNotEquals(session, sessions.getSessionId(app));
    }
}
