/*
 * Static typed access to the private SharedPreferences file "sapi_system". init must run first,
 * because get and put read the static preferences it sets. Both get and put pick the Long,
 * Integer, Boolean or Float method from a value's class and treat every other class as a String.
 */
package com.baidu.pass.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static SharedPreferences preferences;
    private static Context appContext;

    private static PreferencesUtil instance;

    private PreferencesUtil(Context context, String userNamespace) {

        // Stored in static fields, so all static methods share this one store.
        preferences = context.getSharedPreferences(userNamespace, Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
    }

    // The default value's type picks the getter; any other type is read as a String.
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        T value;
        // defValue must be non-null, since its class is read before the try.
        String simpleName = defValue.getClass().getSimpleName();
        try {
            switch (simpleName) {
                case "Long":
                    value = (T) (Long) preferences.getLong(key, (Long) defValue);
                    break;
                case "Integer":
                    value = (T) (Integer) preferences.getInt(key, (Integer) defValue);
                    break;
                case "Boolean":
                    value = (T) (Boolean) preferences.getBoolean(key, (Boolean) defValue);
                    break;
                case "Float":
                    value = (T) (Float) preferences.getFloat(key, (Float) defValue);
                    break;
                default:
                    // A non-String default such as a Double fails this cast, and a stored value of
                    // another type makes the typed getter throw. In either case, and also before
                    // init, the result is null.
                    value = (T) preferences.getString(key, (String) defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    public static synchronized void init(Context context) {

        // Only the first call takes effect; later contexts are ignored.
        if (instance == null) {
            instance = new PreferencesUtil(context, "sapi_system");
        }
    }

    public static boolean put(String key, Object value) {

        boolean success = false;
        SharedPreferences.Editor editor = preferences.edit();
        String simpleName = value.getClass().getSimpleName();
        try {
            switch (simpleName) {
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                default:
                    editor.putString(key, (String) value);
            }
            // On a failed cast, such as a Double value, success stays false and apply runs with
            // nothing staged.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes to disk asynchronously, so true means the value was staged, not that it was
        // persisted.
        editor.apply();
        return success;
    }
}
