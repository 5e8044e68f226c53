/*
 * Caches built validators by parameter in a size-bounded Caffeine cache, calling buildInternal
 * only on a miss. Parameter types therefore need value-based equals and hashCode.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.ValidatorConstants;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

/**
 * 校验器工厂基类。
 */
public abstract class AbstractValidatorFactory<T, V extends Validator> {

    private final LoadingCache<T, V> cache = Caffeine.newBuilder()
            .maximumSize(ValidatorConstants.FACTORY_CACHE_SIZE)
            .build(this::buildInternal);

    public V build(T params) {
        return cache.get(params);
    }

    protected abstract V buildInternal(T params);

}
