package com.lannevel.adx.sdk.base;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.stat.boxtracker.util.UuidUtils;

import java.net.NetworkInterface;

/** The device ids the ad SDKs hand to the networks; "" where the device does not give one. */
public final class GlobalConfig {

    /** The SDK's own id of this install: made once, then kept. */
    public static String getDeviceId(Context context) {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        String id = prefs.getString("device_id", "");
        // An empty stored id means none exists yet. The new one is written so that later calls and
        // restarts return the same id.
        if (id.isEmpty()) {
            id = UuidUtils.generateUuid();
            prefs.putString("device_id", id);
        }
        return id;
    }

    /** Needs the phone state permission, which only privileged apps get on Android 10 and later. */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AdTool.getAdTool().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, or throw without the permission. Both cases end as an
            // empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The OAID comes from the vendors' identifier service, which this app does not bundle. */
    public static String getOAID() {
        return "";
    }

    public static String getAndroidId() {
        // ANDROID_ID can be null, so callers always get a string instead.
        String id = Settings.Secure.getString(AdTool.getAdTool().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The Wi-Fi interface's hardware address. */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // No wlan0 interface, or no address readable from it, gives an empty string.
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, separated by colons, as in
                // 00:1a:2b:3c:4d:5e.
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
