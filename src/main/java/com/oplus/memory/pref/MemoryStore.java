/*
 * Keeps every value as a string in a HashMap, storing longs as decimal text parsed back on read;
 * both getters return the caller's default for a missing or empty value.
 */
package com.oplus.memory.pref;

import android.text.TextUtils;

import com.oplus.memory.log.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class MemoryStore {

    private Map<String, String> values = new HashMap<>();

    public void putLong(String key, long value) {
        this.values.put(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public long getLong(String key, long defValue) {
        String readValue = this.values.get(key);
        // A missing key yields null, treated like "", so either gives defValue.
        if (TextUtils.isEmpty(readValue)) {
            return defValue;
        }
        try {
            return Long.parseLong(readValue);
        } catch (NumberFormatException e) {
            // Text such as "12a" fails to parse; the log message is supplied as a lambda, and
            // defValue is returned.
            DebugLog.log("MemoryPreference", () -> formatLongError(key, readValue, e));
            return defValue;
        }
    }

    private static String formatLongError(String key, String value, NumberFormatException e) {
        return "getLong key=" + key + ", value=" + value + ", exception=" + e.toString();
    }

    public String getString(String key, String defaultValue) {
        String readValue = this.values.get(key);
        if (TextUtils.isEmpty(readValue)) {
            return defaultValue;
        }
        return readValue;
    }
}
