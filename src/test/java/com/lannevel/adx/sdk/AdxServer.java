package com.lannevel.adx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendStandIn;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.sls.SlsManager;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Rule that starts the ad exchange SDK as the host app does, against the backend stand-in. */
public final class AdxServer extends ExternalResource {

    public BackendStandIn backend;

    /**
     * Starts the stand-in, points the server setting at it, starts AdTool and waits until the slot
     * config and the SLS credentials have arrived. SlsManager's counters live as long as the JVM,
     * so they start again from zero here.
     */
    @Override
    protected void before() throws Exception {
        reset("configRetryCount", 0);
        reset("errorReportCount", 0);
        reset("lastTokenRefreshTime", 0L);
        reset("errorReporting", false);
        // Cleared along with the counters above, so no earlier test's request state carries over.
        SlsManager.configRequesting = false;
        SlsManager.tokenRefreshing = false;
        backend = BackendStandIn.start();
        // Set before init so the SDK's requests go to this run's backend.
        System.setProperty(HttpHelper.URL_SETTING, backend.url());
        Context app = RuntimeEnvironment.getApplication();
        // Taken before init, so only a slot config loaded by this start ends the wait below.
        long started = System.currentTimeMillis();
        AdTool.getAdTool().init(app);
        waitFor(() -> AdTool.getLastLoadAdSlotConfigTime() >= started);
        // "" is what storedSlsConfig gives when nothing is stored, so the wait ends once any
        // credentials are stored.
        waitForSlsConfig(app, "");
        // The bids' video, as Robolectric's MediaPlayer plays it: 2 s long, ready 100 ms after prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.url() + "/media/ad.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 100));
    }

    /**
     * Static fields, set with a null target; setAccessible lets the test write fields it cannot
     * reach directly.
     */
    private static void reset(String slsManagerField, Object value) throws ReflectiveOperationException {
        Field field = SlsManager.class.getDeclaredField(slsManagerField);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void after() {
        // Glide keeps one instance for the whole process; tearing it down stops one test's image
        // loads from reaching the next.
        Glide.tearDown();
        backend.stop();
        System.clearProperty(HttpHelper.URL_SETTING);
    }

    /** Waits until SlsManager has stored credentials other than previous, and returns them. */
    public static String waitForSlsConfig(Context app, String previous) throws InterruptedException {
        waitFor(() -> !storedSlsConfig(app).equals(previous));
        return storedSlsConfig(app);
    }

    public static String storedSlsConfig(Context app) {
        return SharedPreferencesHelper.getInstance(app).getString("report_sdk_sls_config", "");
    }

    /** The bid the stand-in serves first for slot, as the SDK parses it. */
    public AdItem.Bid bid(long slot) throws Exception {
        // The placeholder is replaced so media URLs point at this run's backend.
        String bids = new String(Files.readAllBytes(Paths.get("stubs/backend/bids.json"))).replace("${server}", backend.url());
        // Bids are keyed by the slot id as text; a slot missing from the file ends in a
        // NullPointerException.
        return new Gson().fromJson(JsonParser.parseString(bids).getAsJsonObject().get(String.valueOf(slot)).getAsJsonArray().get(0), AdItem.Bid.class);
    }

    /** The first count ad events the report server received, as "event uuid". */
    public List<String> events(int count) throws Exception {
        List<String> events = new ArrayList<>();
        for (BackendStandIn.Received report : backend.await("/report", count, 5000)) {
            JSONObject json = new JSONObject(report.data());
            // optString gives an empty uuid for events without one.
            events.add(json.getString("event") + " " + json.getJSONObject("params").optString("uuid"));
        }
        return events;
    }

    /** The params of the ad events named event the report server received, once it has count of them. */
    public List<JSONObject> events(String event, int count) throws Exception {
        List<JSONObject> params = new ArrayList<>();
        // Re-reads every 20 ms for up to 5 s, because reports arrive from other threads.
        for (long end = System.currentTimeMillis() + 5000; params.size() < count; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + count + " " + event);
            }
            // Rebuilt on each pass so no report is counted twice.
            params.clear();
            for (BackendStandIn.Received report : backend.received("/report")) {
                JSONObject json = new JSONObject(report.data());
                if (json.getString("event").equals(event)) {
                    params.add(json.getJSONObject("params"));
                }
            }
        }
        return params;
    }

    /** Runs the main looper's due tasks until condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Idles before each check so tasks posted from background threads run on the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
