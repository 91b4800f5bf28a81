/*
 * Stand-in for the vendor ROM's com.oplus.os.OplusBuild (a device, which can't be had): the ROM's
 * version is the setting "oplus.os.version" (a system property); 0, the default, means the device
 * does not run the vendor ROM.
 */
package com.oplus.os;

public class OplusBuild {

    public static int getOplusOSVERSION() {
        return Integer.getInteger("oplus.os.version", 0);
    }
}
