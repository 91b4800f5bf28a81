package com.oplus.log;

import android.util.Log;

/** The SDK's debug log switch: on while the tag "OplusLog" is loggable at DEBUG (log.tag.OplusLog). */
public class LogSwitch {

    public static boolean isEnabled() {
        // This is checked on every call rather than cached here.
        return Log.isLoggable("OplusLog", Log.DEBUG);
    }
}
