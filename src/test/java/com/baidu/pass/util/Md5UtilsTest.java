/*
 * Checks Md5Utils.md5 against the well-known MD5 digest of the UTF-8 bytes of "abc", with the
 * boolean choosing upper- or lowercase hex.
 */
package com.baidu.pass.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class Md5UtilsTest {

    @Test
    public void givesTheHexDigestInEitherCase() {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5(abc, false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5(abc, true));
    }
}
