/*
 * Applies the timed wrapper, then the cache wrapper, then the timed wrapper again, to any
 * validator, without looking into composites or checking for Cached. Both wrappers memoize per
 * instance, so repeated calls on the same validator give the same result while it stays in use.
 */
package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.api.Validator;

import org.jetbrains.annotations.Contract;

public class TimedCachedValidatorWrapper implements ValidatorWrapper {

    private final CachedValidatorWrapper cachedWrapper;
    private final TimedValidatorWrapper timedWrapper;

    @Contract(pure = true)
    public TimedCachedValidatorWrapper(CachedValidatorWrapper cachedWrapper,
                                       TimedValidatorWrapper timedWrapper) {
        this.cachedWrapper = cachedWrapper;
        this.timedWrapper = timedWrapper;
    }

    @Override
    public Validator wrap(Validator validator) {
        return timedWrapper.wrap(cachedWrapper.wrap(timedWrapper.wrap(validator)));
    }

}
