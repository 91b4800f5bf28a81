/*
 * Debug-gated logging to Android's Log that joins varargs into one pipe-separated message. The
 * static flag starts false, so nothing is logged until it is set.
 */
package com.baidu.pass.util;

import android.util.Log;

public class LogUtil {

    public static boolean debug;

    private static String buildMessage(String tag, Object[] info) {
        try {
            if (info == null || info.length == 0) {
                return "";
            }
            StringBuffer result = new StringBuffer();
            for (int i = 0, count = info.length; i < count; i++) {
                Object o = info[i];
                if (o == null) {
                    continue;
                }
                // The separator goes only between kept items, so nulls leave no gap: info(tag,
                // "a", null, 5) logs "a|5".
                if (result.length() > 0) {
                    result.append("|");
                }
                try {
                    if (o instanceof Throwable) {
                        // Throwables are logged with their full stack trace. An item whose
                        // conversion throws is dropped, but its separator has already been added.
                        result.append(Log.getStackTraceString((Throwable) o));
                    } else {
                        result.append(o.toString());
                    }
                } catch (Exception e) {
                }
            }
            return result.toString();
        } catch (Throwable t) {
            Log.e(tag, "converArrayToString t: " + t.toString());
            return "converArrayToString null";
        }
    }

    public static void info(String tag, Object... msgs) {
        if (!debug) {
            return;
        }
        Log.i(tag, buildMessage(tag, msgs));
    }

    public static void error(String tag, Object... msgs) {
        if (!debug) {
            return;
        }
        Log.e(tag, buildMessage(tag, msgs));
    }
}
