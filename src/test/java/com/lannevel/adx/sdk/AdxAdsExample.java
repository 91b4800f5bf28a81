/*
 * Loads a draw video ad and a reward ad through LiquidAdManager, shows the draw ad in a
 * Robolectric activity and plays its video. It then builds a splash ad from a served bid and lets
 * its countdown run, printing view texts and the events the report server got. Main-looper time
 * moves only through idle, so playback and the countdown advance only when it is called.
 */
package com.lannevel.adx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.impl.SplashAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Start of the exchange's own ads: a draw video ad and a reward ad loaded for configured slots, and a splash ad. */
@RunWith(RobolectricTestRunner.class)
public class AdxAdsExample {

    @Rule
    public final AdxServer server = new AdxServer();

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that time, which is what drives media playback and timers.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
        List<LiquidDrawVideoAd> draws = new ArrayList<>();
        AtomicReference<LiquidRewardVideoAd> reward = new AtomicReference<>();
        // Both loads are started before any waiting. The listeners only print or record, so a
        // failed load makes the wait below time out.
        manager.loadDrawVideoAd(new LiquidAdSlot.Builder().setSlotId(manager.getDrawBiddingSlotId()).build(),
                new LiquidDrawVideoAd.DrawVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        System.out.println("draw load failed: " + code + " " + message);
                    }

                    @Override
                    public void onLoad(List<LiquidDrawVideoAd> ads) {
                        draws.addAll(ads);
                    }
                });
        manager.loadRewardVideoAd(new LiquidAdSlot.Builder().setSlotId(manager.getBiddingSlotId()).build(),
                new LiquidRewardVideoAd.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        System.out.println("reward load failed: " + code + " " + message);
                    }

                    @Override
                    public void onLoad(LiquidRewardVideoAd ad) {
                        reward.set(ad);
                    }
                }, false);
        // Runs main-looper tasks until both listeners have delivered, and fails after five
        // seconds.
        AdxServer.idleUntil(() -> !draws.isEmpty() && reward.get() != null);
        System.out.println("reward ad of slot " + manager.getBiddingSlotId() + ": uuid " + reward.get().getUuid()
                + ", payload '" + reward.get().getPayload() + "', app download " + reward.get().isApp());

        LiquidDrawVideoAd draw = draws.get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is rendered, taken and attached to the activity before the video is started.
        draw.render();
        View view = draw.getView();
        activity.setContentView(view);
        draw.startVideo();
        // Four seconds of looper time covers the two-second video the AdxServer rule registers
        // with ShadowMediaPlayer, plus its 100 ms preparation.
        idle(4000);
        System.out.println("draw ad " + draw.getId() + " of slot " + manager.getDrawBiddingSlotId() + ": title '"
                + text(view, R.id.draw_video_title) + "', description '" + text(view, R.id.draw_video_desc)
                + "', button '" + text(view, R.id.draw_video_action) + "', icon loaded: "
                + (((ImageView) view.findViewById(R.id.draw_video_icon)).getDrawable() != null));
        // Waits up to five seconds for the first three report events and prints each as event name
        // and uuid.
        System.out.println("tracker events: " + server.events(3));

        // The splash ad is built straight from the first bid served for the splash slot, with no
        // load call.
        SplashAd splash = new SplashAd(server.bid(manager.getSplashBiddingSlotId()));
        splash.setInteractionListener(new LiquidSplashAd.InteractionListener() {
            @Override
            public void onAdShow(View view) {
                System.out.println("splash listener: onAdShow");
            }

            @Override
            public void onAdClick(View view) {
                System.out.println("splash listener: onAdClick");
            }

            @Override
            public void onAdSkip() {
                System.out.println("splash listener: onAdSkip");
            }
        });
        View splashView = splash.getView();
        activity.setContentView(splashView);
        // Reads the skip button text once per simulated second, for three seconds.
        for (int second = 0; second < 3; second++) {
            System.out.println("splash skip button: " + text(splashView, R.id.splash_jump_button));
            idle(1000);
        }
        // Waits until six events have arrived and prints only the three after those already
        // printed.
        System.out.println("tracker events: " + server.events(6).subList(3, 6));
    }
}
