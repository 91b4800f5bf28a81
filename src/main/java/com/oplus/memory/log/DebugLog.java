package com.oplus.memory.log;

import android.util.Log;

import com.oplus.log.LogSwitch;

import java.util.function.Supplier;

public class DebugLog {

    /** Logs at DEBUG while the log switch is on; the message is built only then. */
    public static void log(String tag, Supplier<String> message) {
        // The supplier is called only inside this check, so a switched-off log never builds its
        // message.
        if (LogSwitch.isEnabled()) {
            Log.d(tag, message.get());
        }
    }
}
