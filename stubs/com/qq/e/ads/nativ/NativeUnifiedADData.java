/*
 * Stand-in for the GDT SDK's native ad, which can't be had: the ad's JSON sits at a.e (one class
 * up, L) and a.N.a (M), where the project reads it.
 */
package com.qq.e.ads.nativ;

import adnet.Node;

import com.qq.e.comm.AdBase;

import org.json.JSONObject;

public class NativeUnifiedADData extends AdBase {

    private Object a;

    @Override
    public boolean load(String unitId) {
        if (!super.load(unitId)) {
            return false;
        }
        JSONObject json = json(ad);
        a = Node.put(Node.put(null, "e ^L", json), "N a M", json);
        return true;
    }

    /** 2 for a video ad, 1 for an image ad. */
    public int getAdPatternType() {
        return ad.optString("video").isEmpty() ? 1 : 2;
    }
}
