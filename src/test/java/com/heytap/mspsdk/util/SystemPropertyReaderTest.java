/*
 * Checks that SystemPropertyReader returns a set property, here the SDK level Robolectric reports
 * as 35, and returns the given default for a property that is unset.
 */
package com.heytap.mspsdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertyReaderTest {

    @Test
    public void readsAPropertyOrGivesTheDefault() {
        assertEquals("35", SystemPropertyReader.getProperty("ro.build.version.sdk", "none"));
        assertEquals("none", SystemPropertyReader.getProperty("msp.unset", "none"));
    }
}
