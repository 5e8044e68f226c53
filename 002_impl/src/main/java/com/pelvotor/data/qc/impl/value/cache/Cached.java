/*
 * Exposes the key under which an object's results may be cached.
 */
package com.pelvotor.data.qc.impl.value.cache;

public interface Cached<T> {
    T getCacheKey();
}
