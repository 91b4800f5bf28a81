package com.oplus.trace.util;

import android.util.Log;

import com.oplus.log.LogSwitch;

import java.util.function.Supplier;

public class DebugLog {

    /** Logs at ERROR while the log switch is on; the message is built only then. */
    public static void logError(String tag, Supplier<String> message) {
        if (LogSwitch.isEnabled()) {
            // The supplier runs only here, so a costly message costs nothing while logging is off.
            Log.e(tag, message.get());
        }
    }
}
