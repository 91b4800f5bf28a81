/*
 * Wraps one process-wide SharedPreferences file, named after the app package and opened in private
 * mode, and reads strings from it, returning an empty string for absent keys.
 */
package com.lannevel.stat.boxtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCache {

    private static PreferenceCache instance;
    private static SharedPreferences prefs;

    /**
     * The first context passed creates the instance; contexts passed later are ignored.
     */
    public static synchronized PreferenceCache getInstance(Context context) {
        if (instance == null)
            instance = new PreferenceCache(context);
        return instance;
    }

    private PreferenceCache(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        synchronized (prefs) {
            return prefs.getString(key, "");
        }
    }

}
