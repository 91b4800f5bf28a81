/*
 * Stand-in for the NOAH SDK's settings, which can't be had: the app key and the app's answers to
 * the device lookups.
 */
package com.noah.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.List;

/**
 * Builder setters fill one instance, and build returns that same object on every call, so later
 * setter calls change it.
 */
public class NoahSdkConfig {

    public String appKey;
    public NoahOuterSettings outerSettings;

    public interface NoahOuterSettings {
        String getDeviceId(TelephonyManager tm);

        String getDeviceId(TelephonyManager tm, int slotIndex);

        String getImei(TelephonyManager tm);

        String getImei(TelephonyManager tm, int slotIndex);

        byte[] getHardwareAddress(NetworkInterface networkInterface);

        String getOAID();

        String getOAID2();

        String getMacAddress(WifiInfo wifiInfo);

        List<PackageInfo> getInstalledPackages(PackageManager pm, int flags);

        boolean grantOaidPermission();
    }

    public static class Builder {

        private final NoahSdkConfig config = new NoahSdkConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings settings) {
            config.outerSettings = settings;
            return this;
        }

        public NoahSdkConfig build() {
            return config;
        }
    }
}
