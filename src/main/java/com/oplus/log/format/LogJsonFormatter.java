package com.oplus.log.format;

import com.oplus.log.LogSwitch;
import com.oplus.log.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogJsonFormatter {

    /**
     * process log.
     * @param tag log's tag
     * @param message log's message
     * @param logLevel log's level
     * @return the log format is json string.
     */
    public final String format(String tag, String message, byte logLevel) {
        // Keys are single letters except "pid"; a reader of this output must use the same short
        // keys.
        JSONObject json = new JSONObject();
        try {
            json.put("m", message);
            json.put("t", tag);
            json.put("l", logLevel);
            json.put("p", LogUtils.encode(LogUtils.getProcessName()));
            json.put("pid", android.os.Process.myPid());
        } catch (JSONException e) {
            if (LogSwitch.isEnabled()) {
                e.printStackTrace();
            }
            // On failure the caller still gets a plain string, not JSON, so a parser of the output
            // must allow for this prefix.
            return "format exception:" + e.toString();
        }
        return json.toString();
    }
}
