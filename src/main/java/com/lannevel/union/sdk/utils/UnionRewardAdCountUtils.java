package com.lannevel.union.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the reward ads the app asked for (not the preloads) while the process lives. */
public final class UnionRewardAdCountUtils {

    private static final AtomicInteger COUNT = new AtomicInteger();

    public static void addRewardAdCount() {
        // The counter is atomic, so increments from several threads are not lost. The shown code
        // never resets it.
        COUNT.incrementAndGet();
    }
}
