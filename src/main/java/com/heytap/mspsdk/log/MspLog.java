package com.heytap.mspsdk.log;

import android.util.Log;

/**
 * The SDK's log; a null message (e.g. from e.getMessage()) is written as "null".
 */
public class MspLog {

    /**
     * Info of no consequence to the caller, such as timings.
     */
    public static void iIgnore(String tag, String msg) {
        // valueOf turns a null msg into "null". Android's Log rejects a null message.
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
