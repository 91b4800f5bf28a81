/*
 * Wraps the app's private "adx_sdk" preferences file for strings, booleans and string maps. Gson
 * turns a map into JSON text, which is stored as a plain string, so maps and strings share one key
 * space.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/** The ad SDKs' key/value store; a HashMap is kept as its JSON text. */
public final class SharedPreferencesHelper {

    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    private SharedPreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("adx_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all of them read and write the same file.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The map stored under key, empty when there is none. */
    public HashMap<String, String> getHashMap(String key) {
        // A missing key reads as "{}", which parses to an empty map.
        return GSON.fromJson(prefs.getString(key, "{}"), new TypeToken<HashMap<String, String>>() { }.getType());
    }

    public void putHashMap(String key, HashMap<String, String> map) {
        putString(key, GSON.toJson(map));
    }
}
