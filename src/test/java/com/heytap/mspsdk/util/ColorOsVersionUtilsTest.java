/*
 * Checks that ColorOsVersionUtils reports version 14 or later when the oplus.os.version system
 * property is 34. The After method clears that property so other tests in the JVM don't see it.
 */
package com.heytap.mspsdk.util;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorOsVersionUtilsTest {

    @After
    public void tearDown() {
        System.clearProperty("oplus.os.version");
    }

    @Test
    public void romVersion34IsColorOs14() {
        System.setProperty("oplus.os.version", "34");
        assertTrue(ColorOsVersionUtils.isOplusOs14OrLater());
    }
}
