package com.lannevel.union.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdSlotManager;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.dispatch.AdCache;
import com.lannevel.union.sdk.dispatch.AdDropManager;
import com.lannevel.union.sdk.dispatch.AdErrorFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The mediation SDK's reports, as the report server (the backend stand-in) receives them, and the drop rules they drive. */
@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {

    @Rule
    public final AdxServer server = new AdxServer();

    @Before
    public void start() {
        // Each test starts from empty slot, drop and replace maps, whatever an earlier test left
        // in these statics.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        AdCache.slotCache.clear();
        AdDropManager.dropCounts.clear();
        AdDropManager.replaceMap.clear();
    }

    /**
     * The units' drops and errors outlive a test in the SDK's statics and prefs (a unit that
     * failed more than it showed goes to the end of its waterfall): later tests start without them.
     */
    @After
    public void forgetTheUnitsHistory() throws ReflectiveOperationException {
        AdDropManager.dropCounts.clear();
        AdDropManager.replaceMap.clear();
        AdDropManager.replaceIndex.clear();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        // The drop records a flush saved in prefs are overwritten, so the next test does not load
        // them back.
        prefs.putString("drop_unity_key", "");
        prefs.putString("drop_msg_key", "");
        // units is private to AdSlotManager; reflection clears the per-unit history held by the
        // tool instance that getAdTool returns.
        Field units = AdSlotManager.class.getDeclaredField("units");
        units.setAccessible(true);
        ((Map<?, ?>) units.get(AdUnionTool.getAdTool().adSlotManager)).clear();
    }

    private static UnionAdSlot slot(long slotId, String unitId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setUnitId(unitId);
        return slot;
    }

    @Test
    public void anAdsEventReachesTheReportServerWithTheAdsData() throws Exception {
        AdPayload ad = new AdPayload(1001, "gdt_reward_1");
        ad.source = "gdt";
        ad.cpm = "25";
        ad.rank = "1";
        ad.index = 2;
        AdEventReporter.reportFill(ad);

        // Waits for exactly one ad_fill event. The payload's rank "1" arrives as wf_switch and its
        // index 2 as rty_cn.
        JSONObject params = server.events("ad_fill", 1).get(0);
        assertEquals("1001 gdt gdt_reward_1 25 1 2 " + ad.uuid, params.getString("slot_id") + " " + params.getString("source") + " "
                + params.getString("unitId") + " " + params.getString("cpm") + " " + params.getString("wf_switch") + " "
                + params.getString("rty_cn") + " " + params.getString("uuid"));
    }

    /** Flushing every buffered slot reports each slot's units under its own slot id, once. */
    @Test
    public void flushingTheBufferedSlotsReportsEachSlotApart() throws Exception {
        AdEventReporter.cacheOrReportSlot(slot(1001, "gdt_reward_1"), "gdt", true);
        AdEventReporter.cacheOrReportSlot(slot(1001, "7003"), "ks", true);
        AdEventReporter.cacheOrReportSlot(slot(1002, "gdt_fullscreen_1"), "gdt", true);
        // A null argument flushes every buffered slot, not one.
        AdEventReporter.reportRealSlotUnion(null);

        List<String> reported = new ArrayList<>();
        for (JSONObject params : server.events("ad_real_slot_union", 2)) {
            reported.add(params.getString("slot_id") + " " + params.getString("unitId_list"));
        }
        Collections.sort(reported);
        // Each unit id in the list is followed by a comma. A flushed slot's buffer is left as an
        // empty list, not removed.
        assertEquals(List.of("1001 gdt_reward_1,7003,", "1002 gdt_fullscreen_1,"), reported);
        assertEquals(List.of(), AdCache.slotCache.get(1002L));
    }

    /**
     * A network's error is reported when the slot config lists its code for the network and its
     * message holds none of the config's fragments; for a network without one, only the codes
     * the filter knows.
     */
    @Test
    public void theErrorFilterPassesTheListedCodesOnly() {
        // Code 5004 is listed for gdt, and this message holds none of the config's fragments, so
        // it is reported.
        assertTrue(AdErrorFilter.shouldReportError("gdt", 5004, "no ad for gdt_reward_2"));
        // Same listed code, but "no fill" holds one of the fragments, so it is not reported.
        assertFalse(AdErrorFilter.shouldReportError("gdt", 5004, "no fill"));
        // 40029 is not listed for gdt.
        assertFalse(AdErrorFilter.shouldReportError("gdt", 40029, "no ad"));
        // ks has no config entry, so only the codes the filter itself knows pass.
        assertTrue(AdErrorFilter.shouldReportError("ks", 109502, ""));
        assertTrue(AdErrorFilter.shouldReportError("ks", 20001, "no ad"));
        // For ks the message counts too: 20001 passes with "no ad" but not with an empty message.
        assertFalse(AdErrorFilter.shouldReportError("ks", 20001, ""));
        assertFalse(AdErrorFilter.shouldReportError("ks", 40003, "no ad"));
    }

    /**
     * A unit's reported drops count up to its rule's dpCnt (5 for tt_reward_1): its next fill
     * switches it to the next unit of the rule's list; the switch is kept in prefs and reported
     * when the counts are next loaded.
     */
    @Test
    public void aUnitDroppingTooOftenIsReplacedByTheNextOfItsList() throws Exception {
        // Four drops are each reported as one event; the switch itself happens only at the unit's
        // next fill.
        for (int i = 0; i < 4; i++) {
            AdEventReporter.reportThirdPartyDrop(slot(1001, "tt_reward_1"), "tt", 40029, "no ad");
        }
        assertEquals(4, server.events("ad_drop_thrid", 4).size());
        AdEventReporter.reportFill(new AdPayload(1001, "tt_reward_1"));
        assertEquals("tt_reward_2", AdDropManager.replaceMap.get("tt_reward_1"));

        // The flush keeps the switch in prefs and empties replaceMap. The next drop loads the
        // counts back and reports the switch as ad_drop_info.
        AdEventReporter.reportRealSlotUnion(null);
        assertTrue(AdDropManager.replaceMap.isEmpty());
        AdEventReporter.reportThirdPartyDrop(slot(1001, "tt_reward_2"), "tt", 40029, "no ad");
        assertEquals("{\"tt_reward_1\":\"tt_reward_2\"}", server.events("ad_drop_info", 1).get(0).getString("dropInfo"));
        assertEquals("tt_reward_2", AdDropManager.resolveReplaceId("tt_reward_1"));
    }

    /** An error the filter passes over resets the unit's drops, also those kept in prefs by a flush. */
    @Test
    public void anErrorNotCountedResetsTheDropsKeptInPrefs() {
        for (int i = 0; i < 4; i++) {
            AdEventReporter.reportThirdPartyDrop(slot(1001, "tt_reward_1"), "tt", 40029, "no ad");
        }
        AdEventReporter.reportRealSlotUnion(null);
        // The filter passes over 10000, so this error resets the four drops the flush kept. The
        // drop after it counts from one again, and the unit keeps its id.
        AdEventReporter.reportThirdPartyDrop(slot(1001, "tt_reward_1"), "tt", 10000, "timeout");
        AdEventReporter.reportThirdPartyDrop(slot(1001, "tt_reward_1"), "tt", 40029, "no ad");
        assertEquals("tt_reward_1", AdDropManager.resolveReplaceId("tt_reward_1"));
    }

    /** A unit whose rule has no list to replace it from (gdt_reward_2) keeps its own id once its drops reach dpCnt. */
    @Test
    public void aUnitWithoutReplacementsKeepsItsOwnId() {
        // This single drop is enough to reach gdt_reward_2's dpCnt, yet with no list to replace it
        // from, the id stays.
        AdEventReporter.reportThirdPartyDrop(slot(1001, "gdt_reward_2"), "gdt", 5004, "no ad for gdt_reward_2");
        assertEquals("gdt_reward_2", AdDropManager.resolveReplaceId("gdt_reward_2"));
    }
}
