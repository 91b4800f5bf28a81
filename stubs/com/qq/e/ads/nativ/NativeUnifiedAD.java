/*
 * Stand-in for the GDT SDK's native ad loader, which can't be had: a load answers with the unit's
 * ad from the inventory, or GDT's no-ad error.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdBase;

import java.util.Collections;

public class NativeUnifiedAD {

    private final String unitId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String unitId, NativeADUnifiedListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    /** The inventory holds one ad per unit, so a load gives at most one whatever the count. */
    public void loadData(int count) {
        NativeUnifiedADData data = new NativeUnifiedADData();
        if (data.load(unitId)) {
            listener.onADLoaded(Collections.singletonList(data));
        } else {
            listener.onNoAD(AdBase.noAd(unitId));
        }
    }
}
