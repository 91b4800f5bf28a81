/*
 * Checks that generateUuid returns 32 lowercase hex digits, with no dashes, and a different value
 * on two calls in a row.
 */
package com.lannevel.stat.boxtracker.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UuidUtilsTest {

    @Test
    public void givesFreshThirtyTwoHexIds() {
        String id = UuidUtils.generateUuid();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertNotEquals(id, UuidUtils.generateUuid());
    }
}
