/*
 * Static facade forwarding every read and write to one shared in-memory MemoryStore; the Context
 * arguments are never used, and nothing is written to disk.
 */
package com.oplus.memory.pref;

import android.content.Context;

public class MemoryPrefs {

    private static final MemoryStore store = new MemoryStore();

    public static long getLong(Context context, String name, long defaultValue) {
        return store.getLong(name, defaultValue);
    }

    public static String getString(Context context, String name, String defaultValue) {
        return store.getString(name, defaultValue);
    }


    public static String getSsoid(Context context) {
        // Yields "0" when the ssoid key is absent or holds an empty string.
        return store.getString("ssoid", "0");
    }

    public static void putLong(Context context, String name, long value) {
        store.putLong(name, value);
    }

    public static void putString(Context context, String name, String value) {
        store.putString(name, value);
    }
}
