/*
 * Stand-in for the security SDK's device-id listener type (part of its native library, which can't
 * be had): told the device and install ids device registration gave.
 */
package ms.bz.bd.c;

public interface InstallListener {
    void onDeviceIdChanged(boolean changed, String oldDeviceId, String deviceId, String oldInstallId, String installId, String oldExtra, String extra);

    void onDeviceIdLoaded(String deviceId, String installId, String extra);
}
