/*
 * Stand-in for the device-registration library's result (a registration service, which can't be
 * had): the device and install ids the device was given.
 */
package com.bytedance.bdinstall;

public final class InstallInfo {
    private final String deviceId;
    private final String installId;

    InstallInfo(String deviceId, String installId) {
        this.deviceId = deviceId;
        this.installId = installId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getInstallId() {
        return installId;
    }
}
