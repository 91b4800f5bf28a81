package com.lannevel.union.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread pools kept for reuse: one per key (a slot id) and size, or one per size. */
public final class ExecutorServiceFactory {

    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    /** The key's pool of the given size; a size of 1 runs the key's work one after another. */
    public static ExecutorService getThreadPool(long key, int threads) {
        // Key 12 with 3 threads maps to pool "12_3", so one key with two sizes gets two separate
        // pools.
        return pool(key + "_" + threads, threads);
    }

    public static ExecutorService getThreadPool(int threads) {
        // The leading "_" keeps keyless pools apart from keyed ones. No pool is ever shut down
        // here.
        return pool("_" + threads, threads);
    }

    private static ExecutorService pool(String name, int threads) {
        return POOLS.computeIfAbsent(name,
                key -> Executors.newFixedThreadPool(threads, new NamedThreadFactory("union_pool" + key)));
    }
}
