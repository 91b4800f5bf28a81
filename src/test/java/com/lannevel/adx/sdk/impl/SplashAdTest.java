/*
 * Robolectric tests for SplashAd on slot 1005's bid. The jump button counts down three seconds and
 * then ends the splash as a skip. A user skip or click answers once, stops the countdown and
 * prevents a later timeout. Each shownSplash call builds a new ad whose listener appends to the
 * shared calls list. idle moves the main looper's clock so the countdown ticks run. Server events
 * are compared as sets or counted, because their order is not asserted.
 */
package com.lannevel.adx.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Rule
    public final AdxServer server = new AdxServer();

    private final List<String> calls = new ArrayList<>();

    /**
     * Returns the ad's view rather than the ad, since the tests act only on its jump button and
     * image.
     */
    private View shownSplash() throws Exception {
        SplashAd ad = new SplashAd(server.bid(1005));
        ad.setInteractionListener(new LiquidSplashAd.InteractionListener() {
            @Override
            public void onAdShow(View view) {
                calls.add("show");
            }

            @Override
            public void onAdClick(View view) {
                calls.add("click");
            }

            @Override
            public void onAdSkip() {
                calls.add("skip");
            }
        });
        return ad.getView();
    }

    /**
     * idleFor runs every task due within the window, so idle(1000) moves the countdown by one
     * tick, for example from 3 to 2.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countdownRunsOutIntoSkip() throws Exception {
        View root = shownSplash();
        TextView jump = root.findViewById(R.id.splash_jump_button);
        assertEquals("跳过 3", jump.getText().toString());
        idle(1000);
        assertEquals("跳过 2", jump.getText().toString());
        idle(1000);
        // After two seconds the countdown has not yet run out, so the listener has heard only the
        // show callback.
        assertEquals(List.of("show"), calls);
        idle(1000);
        assertEquals(List.of("show", "skip"), calls);
        // When the countdown runs out, the listener gets onAdSkip and the server gets a timeover
        // event alongside fill and show.
        assertEquals(Set.of("adx_fill bid-1005-a", "adx_show bid-1005-a", "adx_timeover bid-1005-a"), Set.copyOf(server.events(3)));
    }

    @Test
    public void skipAndClickStopTheCountdown() throws Exception {
        // Two separate ads: the first is skipped and the second clicked, both before any tick.
        // Idling 5000 ms, past the three-second countdown, checks that neither ad later reports a
        // timeout.
        shownSplash().findViewById(R.id.splash_jump_button).performClick();
        shownSplash().findViewById(R.id.splash_image).performClick();
        idle(5000);
        assertEquals(List.of("show", "skip", "show", "click"), calls);
        Application app = RuntimeEnvironment.getApplication();
        // The click opens the landing page as an activity whose data is a URL on the backend.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(server.backend.url() + "/media/landing.html", landing.getDataString());
        List<String> events = server.events(6);
        // Exactly one skip event and one click event appear among six, so the end of the countdown
        // added nothing more.
        assertEquals(1, events.stream().filter("adx_skip bid-1005-a"::equals).count());
        assertEquals(1, events.stream().filter("adx_click bid-1005-a"::equals).count());
    }

    @Test
    public void skipAndClickInTheLastSecondAreTheOnlyAnswer() throws Exception {
        View skipped = shownSplash();
        View clicked = shownSplash();
        // At 2500 ms both ads are inside their last second. The user actions must win over the
        // countdown, giving exactly one answer per ad.
        idle(2500);
        skipped.findViewById(R.id.splash_jump_button).performClick();
        clicked.findViewById(R.id.splash_image).performClick();
        idle(2000);
        assertEquals(List.of("show", "show", "skip", "click"), calls);
    }
}
