package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.api.Validator;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

/**
 * Memoizes one wrapper per validator instance. Weak keys compare by identity; the values are
 * weak too, because each wrapper holds its validator, so an entry goes once neither is in use.
 */
public abstract class AbstractWeakValidatorWrapper implements ValidatorWrapper {

    private final LoadingCache<Validator, Validator> cache = Caffeine.newBuilder()
                                                                     .weakKeys()
                                                                     .weakValues()
                                                                     .build(this::build);

    @Override
    public Validator wrap(Validator validator) {
        return cache.get(validator);
    }

    /**
     * Produces the wrapper the cache stores for this validator.
     */
    protected abstract Validator build(Validator validator);

}
