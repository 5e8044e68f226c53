/*
 * Wraps each validator in a CachedValidator backed by a cache from the given CacheManager. The
 * weak cache in the parent class keeps one wrapper per validator instance.
 */
package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.cache.CacheManager;
import com.pelvotor.data.qc.impl.value.cache.Cached;
import com.pelvotor.data.qc.impl.value.cache.CachedValidator;

import org.jetbrains.annotations.Contract;

public class CachedValidatorWrapper extends AbstractWeakValidatorWrapper {

    private final CacheManager cacheManager;

    @Contract(pure = true)
    public CachedValidatorWrapper(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    @Contract("_ -> new")
    protected Validator build(Validator validator) {
        // Validators not marked Cached have no key of their own, so the manager is asked for the
        // cache under a null key.
        Object key = validator instanceof Cached ? ((Cached) validator).getCacheKey() : null;
        return new CachedValidator(validator, cacheManager.getCache(key));
    }

}
