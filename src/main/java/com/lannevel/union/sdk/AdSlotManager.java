package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts per ad unit how often its ads showed and failed and orders a slot's waterfall by it:
 * a unit that has failed more often than it has shown goes after the others.
 */
public final class AdSlotManager {

    /**
     * A concurrent map lets units be added from any thread. Each Unit's counts are guarded by that
     * Unit's own monitor.
     */
    private final Map<String, Unit> units = new ConcurrentHashMap<>();

    private static final class Unit {
        int show;
        int error;
    }

    /**
     * Adds one event of the unit: its shows, and an error when errorCode is not 0. The order of
     * the waterfall rests on these two counts only.
     */
    public void updateAdSlot(String unitId, int fill, double cpm, int click, int show, int errorCode,
                             String errorMsg, String source) {
        if (unitId == null) {
            return;
        }
        // computeIfAbsent yields a single Unit per id, even when two threads add the first event
        // at the same time.
        Unit unit = units.computeIfAbsent(unitId, id -> new Unit());
        synchronized (unit) {
            unit.show += show;
            if (errorCode != 0) {
                unit.error++;
            }
        }
    }

    /** The slot's waterfall with the units that failed more often than they showed moved to the end, in order. */
    public List<So> handleWfSoList(long slotId, List<So> soList) {
        // Both lists keep the waterfall's order. For example, A, B (failing), C gives A, C, B.
        List<So> sorted = new ArrayList<>();
        List<So> failing = new ArrayList<>();
        for (So so : soList) {
            // A unit with no events keeps its place, and so does a tie such as 3 errors and 3
            // shows.
            Unit unit = units.get(so.getSi());
            (unit != null && unit.error > unit.show ? failing : sorted).add(so);
        }
        sorted.addAll(failing);
        return sorted;
    }
}
