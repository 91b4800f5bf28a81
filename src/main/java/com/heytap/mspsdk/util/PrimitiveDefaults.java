package com.heytap.mspsdk.util;

/**
 * Util class to find a default value based on the primitive type
 */
public class PrimitiveDefaults {

    /**
     * Default value for common java types such as int, byte, void, Integer, String, so forth
     */
    public static Object defaultValueFor(Class<?> clazz) {
        // Covers the primitives and their wrappers; every other type, including String, yields null.
        if (int.class.isAssignableFrom(clazz) || Integer.class == clazz) {
            return 0;
        }
        if (char.class.isAssignableFrom(clazz) || Character.class == clazz) {
            return '\0';
        }
        if (long.class.isAssignableFrom(clazz) || Long.class == clazz) {
            return 0L;
        }
        if (short.class.isAssignableFrom(clazz) || Short.class == clazz) {
            return (short) 0;
        }
        if (float.class.isAssignableFrom(clazz) || Float.class == clazz) {
            return 0f;
        }
        if (double.class.isAssignableFrom(clazz) || Double.class == clazz) {
            return 0d;
        }
        if (byte.class.isAssignableFrom(clazz) || Byte.class == clazz) {
            return (byte) 0;
        }
        if (boolean.class.isAssignableFrom(clazz) || Boolean.class == clazz) {
            return false;
        }
        return null;
    }
}
