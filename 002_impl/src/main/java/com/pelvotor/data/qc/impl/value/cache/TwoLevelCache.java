/*
 * Keeps boolean results in a Caffeine memory cache and writes entries that leave it, other than by
 * explicit removal, into a BerkeleyDb. On a memory miss the database is checked before the loader
 * is called. close() closes only the database.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.util.Objects;
import java.util.function.Function;

public class TwoLevelCache implements SimpleCache, AutoCloseable {
    private final Cache<String, Boolean> cache;
    private final BerkeleyDb db;

    public TwoLevelCache(long maximumWeight, boolean recordStats, BerkeleyDb db) {
        this.db = db;
        cache = SimpleCacheImpl.caffeine(maximumWeight, recordStats)
                .removalListener(this::onRemoval)
                .build();
    }

    @Override
    public boolean get(String key, Function<String, Boolean> loader) {
        return Objects.requireNonNull(cache.get(key, k -> load(k, loader)));
    }

    @Override
    public void put(String key, boolean exists) {
        cache.put(key, exists);
    }

    private Boolean load(String key, Function<String, Boolean> loader) {
        Boolean value = db.get(key);
        if (value == null) {
            // A loader result is not written to disk here; it reaches the disk only when it later
            // leaves memory.
            value = loader.apply(key);
        }
        return value;
    }

    private void onRemoval(String key, Boolean value, RemovalCause cause) {
        // Only explicit invalidation skips the write. Size eviction and replacement by put both
        // store the removed value on disk.
        if (cause != RemovalCause.EXPLICIT) {
            db.put(key, value);
        }
    }

    @Override
    public CacheStats stats() {
        return cache.stats();
    }

    @Override
    public void close() {
        db.close();
    }
}
