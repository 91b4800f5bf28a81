/*
 * Drives one bidding full-screen request for slot 1002 through FullScreenWaterfall and checks
 * which ad its listener is handed. The request carries both the strategy and the listener.
 * startLoad with an empty name begins the walk, and the main looper is then run dry so that posted
 * callbacks land before the asserts.
 */
package com.lannevel.union.sdk.waterfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.ad.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWaterfallTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** A full-screen ad a network hands the waterfall in a cache-mode request reaches the request's full-screen listener. */
    @Test
    public void aCachedFullScreenAdReachesTheFullScreenListener() {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        List<UnionFullScreenVideoAd> loaded = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.isBidding = true;
        // onError does nothing, so a failure shows only as loaded staying empty and the size check
        // reading 0.
        request.fullScreenListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onLoad(UnionFullScreenVideoAd ad) {
                // Collects each delivery; a second one would make the size 2.
                loaded.add(ad);
            }
        };
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(1002);
        // The strategy gets the very request it is stored on, and "1002" repeats the slot id as a
        // string.
        request.strategy = new FullScreenWaterfall(slot, request, "1002");
        request.strategy.startLoad("");
        // Runs the tasks posted to the main looper; without it onLoad may not have run when loaded
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
        // Source and unit are joined so one assert checks both.
        assertEquals("gdt gdt_fullscreen_1", loaded.get(0).getAdInfo().source + " " + loaded.get(0).getAdInfo().unitId);
    }
}
