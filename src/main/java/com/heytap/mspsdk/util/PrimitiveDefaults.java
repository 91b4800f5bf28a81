package com.heytap.mspsdk.util;

/**
 * Util class to find a default value based on the primitive type
 */
public class PrimitiveDefaults {

    /**
     * Default value for common java types such as int, byte, void, Integer, String, so forth
     */
    public static Object defaultValueFor(Class<?> clazz) {
        // Covers int, char, float, double, byte and boolean with their wrappers; long, short and
        // every other type, including String, yield null.
        if (int.class.isAssignableFrom(clazz) || Integer.class == clazz) {
            return 0;
        }
        if (char.class.isAssignableFrom(clazz) || Character.class == clazz) {
            // Note this is the character '0', not the zero character value.
            return '0';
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
