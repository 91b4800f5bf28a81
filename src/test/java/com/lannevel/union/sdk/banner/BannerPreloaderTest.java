package com.lannevel.union.sdk.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerPreloaderTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /**
     * A banner preload whose load can't be made (the app's activity has closed, so the banner has
     * nothing to show in) leaves the slot free for the next preload, which fills its banners.
     */
    @Test
    public void aLoadThatCannotBeMadeLeavesTheSlotFreeForTheNextPreload() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        // Clearing slot 1006's banners means the wait below can only be met by the second
        // preload's banner.
        BannerPreloader.wfAds.remove(1006L);
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(1006);
        // The activity is set up and then destroyed, so the first preload has no live activity to
        // load a banner in.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        AdCache.getInstance().preloadBannerWf(slot);
        // This waits for an empty task on the slot's pool, letting the first preload's queued work
        // finish before the second preload starts.
        ExecutorServiceFactory.getThreadPool(1006, 1).submit(() -> { }).get();

        // A live activity again, so the second preload can load.
        Robolectric.buildActivity(Activity.class).setup();
        AdCache.getInstance().preloadBannerWf(slot);
        AdxServer.waitFor(() -> BannerPreloader.wfAds.get(1006L).size() > 0);
        // gdt's banner at cpm 6 heads the list the second preload filled.
        assertEquals("gdt 6", BannerPreloader.wfAds.get(1006L).get(0).getAdInfo().source + " " + BannerPreloader.wfAds.get(1006L).get(0).getCpm());
    }

    /** A banner waterfall led by a source that loads no banner (slot 1007's ks) loads nothing and frees the slot. */
    @Test
    public void aSourceWithoutBannersFreesTheSlot() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(1007);
        AdCache.getInstance().preloadBannerWf(slot);
        ExecutorServiceFactory.getThreadPool(1007, 1).submit(() -> { }).get();
        // A false loading flag is what lets the next preload of slot 1007 start.
        assertEquals(false, AdCache.loadingFlags.get(1007L));
    }
}
