package com.lannevel.union.sdk.bidcheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannevel.adx.sdk.AdxServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The integrity gate, over its native library (the ency stand-in) and the slot config's bp. */
@RunWith(RobolectricTestRunner.class)
public class AdGuardTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** An ad's package that passes the native check opens the gate to an ad click's intent; an ad without one closes it. */
    @Test
    public void thePackageCheckOpensTheGateToClickIntents() {
        AdGuard.init("com.example.castletd");
        assertTrue(AdGuard.checkIntent(new Intent(Intent.ACTION_VIEW), "gdt", "gdt_reward_1"));
        // A null intent is refused even while the package passes.
        assertFalse(AdGuard.checkIntent(null, "gdt", "gdt_reward_1"));

        // init replaces the earlier package, so the same intent is refused afterwards.
        AdGuard.init("");
        assertFalse(AdGuard.checkIntent(new Intent(Intent.ACTION_VIEW), "gdt", "gdt_reward_1"));
    }
}
