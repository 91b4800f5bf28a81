/*
 * Wraps one SharedPreferences file, opened through the application Context. It picks the typed
 * getter or putter from the runtime type of the value or default passed in. put and remove share
 * one lazily created Editor, so writes are batched until commit applies them asynchronously. The
 * Editor is kept afterwards and reused by later writes. Every assert block is dead code, because
 * assertionsOff is a constant true.
 */
package com.heytap.mspsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.mspsdk.log.MspLog;

import java.util.Map;
import java.util.Set;

/**
 * Make the usage of SharedPref easier
 */

public class SharedPreferencesHelper {

    private static final boolean assertionsOff = true;

    private SharedPreferences preferences;
    /**
     * Null until the first put or remove, so commit does nothing before then.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * @param mode     e.g. Context.MODE_PRIVATE
     */
    public SharedPreferencesHelper(Context context, String prefName, int mode) {
        // The application Context is used so the helper does not hold on to a shorter-lived one.
        preferences = context.getApplicationContext().getSharedPreferences(prefName, mode);
    }

    /**
     * Put a target in Preferences
     */
    public SharedPreferencesHelper put(String key, Object target) {

        if (!assertionsOff) {
            assert (null != preferences);
        }
        if (editor == null) {
            editor = preferences.edit();
        }

        if (target instanceof Boolean) {
            editor.putBoolean(key, (Boolean) target);
        } else if (target instanceof Float) {
            editor.putFloat(key, (Float) target);
        } else if (target instanceof Integer) {
            editor.putInt(key, (Integer) target);
        } else if (target instanceof Long) {
            editor.putLong(key, (Long) target);
        } else if (target instanceof Set<?>) {
            // The cast is unchecked, so a Set with non-String elements is not rejected here.
            editor.putStringSet(key, (Set<String>) target);
        } else {
            // Every other target lands here. A null target stores null, which SharedPreferences
            // treats as removing the key. A type such as Double throws ClassCastException.
            editor.putString(key, (String) target);
        }
        return this;
    }

    /**
     * Commit a target in Preferences
     */
    public void commit() {
        if (editor != null) {
            editor.apply();
        }
    }

    public SharedPreferencesHelper remove(String key) {

        if (!assertionsOff) {
            assert (null != preferences);
        }

        if (editor == null) {
            editor = preferences.edit();
        }

        editor.remove(key);

        return this;
    }

    /**
     * Get the target in Preferences
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultT) {

        if (!assertionsOff) {
            assert (null != preferences);
        }

        Object t = null;
        // The default's type chooses the getter, so a null default goes to getString. If the
        // stored value has another type, the platform getter throws ClassCastException. Example:
        // get("k", 5) with nothing stored returns 5 through getInt.
        if (defaultT instanceof Boolean) {
            t = preferences.getBoolean(key, (Boolean) defaultT);
        } else if (defaultT instanceof Float) {
            t = preferences.getFloat(key, (Float) defaultT);
        } else if (defaultT instanceof Integer) {
            t = preferences.getInt(key, (Integer) defaultT);
        } else if (defaultT instanceof Long) {
            t = preferences.getLong(key, (Long) defaultT);
        } else if (defaultT instanceof Set<?>) {
            t = preferences.getStringSet(key, (Set<String>) defaultT);
        } else {
            t = preferences.getString(key, (String) defaultT);
        }

        // A null value can only come from getString or getStringSet given a null default, so the
        // fallback returns that same null.
        return t != null ? (T) t : defaultT;
    }

    /**
     * Get all SharePreferences
     */
    public Map<String, Object> getAll() {

        if (!assertionsOff) {
            assert (null != preferences);
        }

        try {
            // On any exception the message is logged and null is returned instead of a map.
            return (Map<String, Object>) preferences.getAll();
        } catch (Exception e) {
            MspLog.e("SharedPreferencesHelper", e.getMessage());
        }

        return null;
    }
}
