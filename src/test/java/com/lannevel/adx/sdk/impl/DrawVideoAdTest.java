/*
 * Robolectric tests for DrawVideoAd built from the server's bid for slot 1007. Rendering fills the
 * title, description and action label. Playing sends show, impress and complete events to the
 * backend. Pressing the action button gives a click callback and queues a DownloadManager request.
 * Destroying the ad during an animation stops later callbacks. Every test builds its ad through
 * renderedAd, whose listeners append to the shared calls list, so the tests compare the exact
 * order of callbacks. Time moves only as the main looper runs tasks.
 */
package com.lannevel.adx.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;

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
public class DrawVideoAdTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /**
     * Callback log filled by the listeners from renderedAd, in the order the callbacks arrive.
     * JUnit makes a new instance for each test method, so the log starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Both listeners are installed before render(), so the render callback is the first entry in
     * calls. The ad comes back rendered but not yet playing.
     */
    private DrawVideoAd renderedAd() throws Exception {
        DrawVideoAd ad = new DrawVideoAd(server.bid(1007));
        ad.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                calls.add("clicked " + type);
            }

            @Override
            public void onRenderSuccess(View view, int width, int height) {
                calls.add("rendered");
            }
        });
        ad.setVideoCallbackListener(new LiquidDrawVideoAd.VideoCallbackListener() {
            @Override
            public void onVideoAdStartPlay() {
                calls.add("start");
            }

            @Override
            public void onVideoAdComplete() {
                calls.add("complete");
            }

            @Override
            public void onVideoError(int code, int extra) {
                calls.add("error " + code);
            }
        });
        ad.render();
        return ad;
    }

    /** Runs the main looper's tasks one by one until its clock reaches ms; idle() would run animations to their end. */
    private static void runUntil(long ms) {
        // The loop stops on the clock rather than on a task count, so each test can name a point
        // in playback time. Here 1000 ms is just after playback starts and 4000 ms is after the
        // video ends.
        while (SystemClock.uptimeMillis() < ms) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void renderBindsTheBidAndPlayingReportsShowAndImpress() throws Exception {
        DrawVideoAd ad = renderedAd();
        assertEquals("Tea House", ad.holder.titleView.getText().toString());
        assertEquals("Brew, serve and chat with your guests. ad", ad.holder.descView.getText().toString());
        assertEquals("立即下载 >", ad.holder.actionView.getText().toString());

        ad.startVideo();
        // By 1000 ms playback has begun: the cover is hidden and exactly two events have arrived.
        // The events are compared as a set because their order is not fixed.
        runUntil(1000);
        assertEquals(View.GONE, ad.holder.coverView.getVisibility());
        assertEquals(Set.of("adx_show bid-1007-a", "adx_impress bid-1007-a"), Set.copyOf(server.events(2)));
        // By 4000 ms the video has completed, which shows the action button and the cover again
        // and adds a third event.
        runUntil(4000);
        assertEquals(View.VISIBLE, ad.holder.actionView.getVisibility());
        assertEquals(View.VISIBLE, ad.holder.coverView.getVisibility());
        assertTrue(server.events(3).contains("adx_complete bid-1007-a"));
        assertEquals(List.of("rendered", "start", "complete"), calls);
    }

    @Test
    public void clickReachesTheListenerAndDownloadsTheApp() throws Exception {
        DrawVideoAd ad = renderedAd();
        ad.holder.actionView.performClick();
        // The click reaches the listener with type 3, after the render callback and with no video
        // callbacks, since playback never started.
        assertEquals(List.of("rendered", "clicked 3"), calls);
        Application app = RuntimeEnvironment.getApplication();
        // The first queued download points at the APK path on the backend, so one click both
        // notifies the listener and starts the download.
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(server.backend.url() + "/media/tea-house.apk", shadowOf(request).getUri().toString());
        assertEquals(List.of("adx_click bid-1007-a"), server.events(1));
    }

    @Test
    public void destroyDuringTheDetailAnimation() throws Exception {
        DrawVideoAd ad = renderedAd();
        ad.startVideo();
        runUntil(1000);
        // Tapping the detail button starts an animation. destroy() runs while that animation is in
        // flight. Idling six seconds afterwards lets any scheduled work run, and that work must
        // not add a complete callback.
        ad.holder.detailButton.performClick();
        ad.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The exposure event still reaches the server even though the ad was destroyed.
        assertTrue(server.events(3).contains("adx_exposure bid-1007-a"));
        assertEquals(List.of("rendered", "start"), calls);
    }
}
