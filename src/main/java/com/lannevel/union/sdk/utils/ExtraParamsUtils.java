package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionAdSlot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The custom data a reward request hands the network, which its server-side reward check sends
 * back: a new transaction uuid (transUuid, which the payload reports) with the app, slot and unit.
 */
public final class ExtraParamsUtils {

    /** The custom data as JSON text; "" when the slot is null. */
    public static String getExtraParams(String appId, UnionAdSlot slot) {
        if (slot == null) {
            return "";
        }
        try {
            // Each call makes a new transUuid, so two calls for the same request never match. With
            // org.json, a null appId or unitId leaves its key out.
            return new JSONObject()
                    .put("transUuid", UUID.randomUUID().toString())
                    .put("app_id", appId)
                    .put("slot_id", slot.getSlotId())
                    .put("unit_id", slot.getUnitId())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
