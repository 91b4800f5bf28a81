/*
 * Reads Android system properties by reflecting on android.os.SystemProperties and calling its
 * static get(String, String). Only the Class is cached, lazily, in a static field. A failed lookup
 * leaves the field null, so the lookup is retried on the next call. Every failure returns the
 * caller's default.
 */
package com.heytap.mspsdk.util;

import com.heytap.mspsdk.log.MspLog;

/**
 * Util class for retrieving SystemProperty values via reflection.
 * 反射获取SystemProperty类的实现
 */
public class SystemPropertyReader {

    private static Class<?> systemPropertiesClass;

    private static boolean isClassAvailable() {
        if (systemPropertiesClass != null) {
            return true;
        }
        systemPropertiesClass = loadSystemPropertiesClass();
        return systemPropertiesClass != null;
    }

    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            MspLog.w("SystemPropertyReflect", e.getMessage());
            return null;
        }
    }

    public static String getProperty(String key, String def) {

        if (!isClassAvailable()) {
            return def;
        }

        String result;
        try {
            // getMethod runs on every call. The null receiver works because get is static.
            result = (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Throwable e) {
            MspLog.w("SystemPropertyReflect", e.getMessage());
            result = def;
        }

        return result;
    }
}
