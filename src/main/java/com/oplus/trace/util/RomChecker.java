package com.oplus.trace.util;

import android.content.Context;

import com.oplus.os.OplusBuild;

public class RomChecker {

    /** Whether the device runs the vendor ROM: one with a ROM version; other devices lack OplusBuild. */
    public static boolean isRom(Context context) {
        try {
            return OplusBuild.getOplusOSVERSION() > 0;
        } catch (Throwable e) {
            return false;
        }
    }
}
