/*
 * Defines a String-keyed cache of boolean results, filled by a loader on a miss or by direct puts;
 * put(key) stores true.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.util.function.Function;

public interface SimpleCache {
    boolean get(String key, Function<String, Boolean> valueLoader);

    void put(String key, boolean value);

    default void put(String key) {
        put(key, true);
    }

    CacheStats stats();
}
