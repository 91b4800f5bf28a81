package com.lannevel.adx.sdk.tracker;

import com.lannevel.adx.sdk.entity.AdItem;

import java.util.HashMap;
import java.util.Map;

/** Sends the exchange's own ad events to the report server, one per call; a null bid (a destroyed ad) sends nothing. */
public final class LiquidAdTracker {

    public static void show(AdItem.Bid bid) {
        report("adx_show", bid, null, null);
    }

    public static void impress(AdItem.Bid bid) {
        report("adx_impress", bid, null, null);
    }

    /** The video was on screen for durationMs. */
    public static void exposure(AdItem.Bid bid, long durationMs) {
        // Sent as a decimal string; for example, 15000 ms is sent as "15000".
        report("adx_exposure", bid, "duration", String.valueOf(durationMs));
    }

    public static void complete(AdItem.Bid bid) {
        report("adx_complete", bid, null, null);
    }

    public static void fill(AdItem.Bid bid) {
        report("adx_fill", bid, null, null);
    }

    public static void timeover(AdItem.Bid bid) {
        report("adx_timeover", bid, null, null);
    }

    public static void skip(AdItem.Bid bid) {
        report("adx_skip", bid, null, null);
    }

    /** A click on the ad's button or image; source tells which (0: the card or the image, 1: the detail panel). */
    public static void click(AdItem.Bid bid, int source) {
        report("adx_click", bid, "source", String.valueOf(source));
    }

    /**
     * Every event carries uuid and ad_system. The one optional extra pair is added only when key
     * is not null, and its value is put even when it is null.
     */
    private static void report(String event, AdItem.Bid bid, String key, String value) {
        if (bid == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uuid", bid.getUuid());
        params.put("ad_system", bid.getAdSystem());
        if (key != null) {
            params.put(key, value);
        }
        ReportHandler.onEvent(event, params);
    }
}
