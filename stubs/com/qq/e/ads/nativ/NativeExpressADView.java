/*
 * Stand-in for the GDT SDK's express ad view, which can't be had: a view of a loaded ad (its bound
 * data, which records the notices); the ad's JSON sits at e.c (one class up, d, then L one class
 * up) and e.c (one class up, K), a (M one class up), where the project reads it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import adnet.Node;

import com.qq.e.comm.AdBase;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class NativeExpressADView extends FrameLayout {

    private final NativeUnifiedADData data;
    private final Object e;
    public final List<String> notices;

    NativeExpressADView(Context context, NativeUnifiedADData data) {
        super(context);
        this.data = data;
        notices = data.notices;
        JSONObject json = AdBase.json(data.ad);
        e = Node.put(Node.put(null, "c ^d ^L", json), "c ^K a ^M", json);
    }

    public NativeUnifiedADData getBoundData() {
        return data;
    }

    public Map<String, Object> getExtraInfo() {
        return data.getExtraInfo();
    }

    public int getECPM() {
        return data.getECPM();
    }

    public String getECPMLevel() {
        return data.getECPMLevel();
    }

    public void sendWinNotification(int price) {
        data.sendWinNotification(price);
    }

    public void sendWinNotification(Map<String, Object> params) {
        data.sendWinNotification(params);
    }

    public void sendLossNotification(int price, int reason, String winner) {
        data.sendLossNotification(price, reason, winner);
    }

    public void sendLossNotification(Map<String, Object> params) {
        data.sendLossNotification(params);
    }
}
