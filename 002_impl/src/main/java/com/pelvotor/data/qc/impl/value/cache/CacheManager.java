/*
 * Hands out one SimpleCache per key, creating it on first request and keeping it in a concurrent
 * map so that later calls with an equal key share the same cache. Without a cache path each cache
 * is an in-memory SimpleCacheImpl. With a path, each cache is a TwoLevelCache backed by its own
 * database in one shared BerkeleyDbManager. close() must run only after all use, since it closes
 * every database and then the environment.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.UncheckedCloseable;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Contract;

/**
 * Cache of multiple expressions. !!! Cannot use
 * {@link com.github.benmanes.caffeine.cache.CacheLoader} because each expression has its own loader
 */
public class CacheManager implements UncheckedCloseable {
    public static final long DEFAULT_MAXIMUM_WEIGHT = 100 * 1024 * 1024;   // 100M

    private final long maximumWeight;
    private final boolean recordStats;
    private final Map<Object, SimpleCache> cacheMap = new ConcurrentHashMap<>();
    @Nullable
    private final BerkeleyDbManager manager;

    @SuppressWarnings("squid:S2637")
    public CacheManager(long maximumWeight, boolean recordStats) {
        this(maximumWeight, recordStats, null);
    }

    @SuppressWarnings("squid:S2637")
    public CacheManager(long maximumWeight, boolean recordStats, @Nullable Path cachePath) {
        // A zero or negative limit falls back to the default; for example 0 becomes 104857600.
        this.maximumWeight = maximumWeight <= 0 ? DEFAULT_MAXIMUM_WEIGHT : maximumWeight;
        this.recordStats = recordStats;
        if (cachePath != null) {
            manager = new BerkeleyDbManager(cachePath);
        } else {
            manager = null;
        }
    }

    public SimpleCache getCache(@Nullable Object key) {
        if (key == null) {
            // A null key gets a fresh random UUID, so each such call makes a new cache that no
            // later call can reach by key.
            key = UUID.randomUUID();
        }
        return cacheMap.computeIfAbsent(key, this::createCache);
    }

    @Contract("_ -> new")
    private SimpleCache createCache(Object key) {
        if (manager == null) {
            return new SimpleCacheImpl(maximumWeight, recordStats);
        } else {
            UUID uuid;
            if (key instanceof UUID) {
                uuid = (UUID) key;
            } else {
                // A UUID key names the database directly; any other key gets a random name
                // unrelated to its value.
                uuid = UUID.randomUUID();
            }
            BerkeleyDb db = manager.getDatabase(uuid.toString());
            return new TwoLevelCache(maximumWeight, recordStats, db);
        }
    }

    public Map<Object, SimpleCache> getCacheMap() {
        return Collections.unmodifiableMap(cacheMap);
    }

    @Override
    public void close() {
        if (manager != null) {
            // with a manager every cache is a TwoLevelCache
            cacheMap.values()
                    .forEach(cache -> ((TwoLevelCache) cache).close());
            manager.close();
        }
    }
}
