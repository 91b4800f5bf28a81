/*
 * Gives each thread it makes the prefix plus a running number, so a pool's threads carry the
 * pool's name.
 */
package com.lannevel.union.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes threads named prefix-1, prefix-2, ... */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and is incremented before use, so numbering begins at 1 and
        // stays unique under concurrent calls.
        return new Thread(runnable, prefix + "-" + count.incrementAndGet());
    }
}
