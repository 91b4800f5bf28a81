/*
 * Round-trips each value type PreferencesUtil accepts after init with the application context, and
 * checks that the values land in the private shared preferences file sapi_system.
 */
package com.baidu.pass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

    @Test
    public void keepsEachValueTypeInSapiSystem() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtil.init(context);
        Object[] values = {7L, 8, true, 1.5f, "text"};
        for (Object value : values) {
            // Each value is stored under its boxed class's simple name, so the reads below use
            // keys such as "Long" and "Integer".
            assertTrue(PreferencesUtil.put(value.getClass().getSimpleName(), value));
        }
        assertEquals(7L, (long) PreferencesUtil.get("Long", 0L));
        assertEquals(8, (int) PreferencesUtil.get("Integer", 0));
        assertTrue(PreferencesUtil.get("Boolean", false));
        assertEquals(1.5f, PreferencesUtil.get("Float", 0f), 0f);
        assertEquals("text", PreferencesUtil.get("String", ""));
        assertEquals("text", context.getSharedPreferences("sapi_system", Context.MODE_PRIVATE).getString("String", null));

        // A Double is not accepted, so put returns false. Reading the String key with an int
        // default gives null instead of the stored text.
        assertFalse(PreferencesUtil.put("Double", 2.5));
        assertNull(PreferencesUtil.get("String", 0));
    }
}
