/*
 * Wraps a validator tree for caching and optional timing. It descends through NullableValidator
 * and AndValidator so that only leaf validators get wrappers, and rebuilds those composites around
 * the wrapped children. Cached leaves get the cache wrapper, and every leaf gets the timed wrapper
 * when one was given.
 */
package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.AndValidator;
import com.pelvotor.data.qc.impl.value.NullableValidator;
import com.pelvotor.data.qc.impl.value.cache.Cached;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.Contract;

public class ComplicitValidatorWrapper implements ValidatorWrapper {

    private final CachedValidatorWrapper cachedWrapper;
    /**
     * When null, no timing is added anywhere, and leaves not marked Cached come back unchanged.
     */
    @Nullable
    private final TimedValidatorWrapper timedWrapper;

    @Contract(pure = true)
    public ComplicitValidatorWrapper(CachedValidatorWrapper cachedWrapper) {
        this(cachedWrapper, null);
    }

    @Contract(pure = true)
    public ComplicitValidatorWrapper(CachedValidatorWrapper cachedWrapper,
                                     @Nullable TimedValidatorWrapper timedWrapper) {
        this.cachedWrapper = cachedWrapper;
        this.timedWrapper = timedWrapper;
    }

    @Override
    public Validator wrap(Validator validator) {
        if (validator instanceof NullableValidator) {
            // Composites are rebuilt rather than memoized, so each call makes new
            // NullableValidator and AndValidator objects even for the same input; only the leaf
            // wrappers are shared through the weak caches.
            validator = new NullableValidator(wrap(((NullableValidator) validator).getValidator()));
        } else if (validator instanceof AndValidator) {
            List<Validator> validators = ((AndValidator) validator).getValidators()
                                                                   .stream()
                                                                   .map(this::wrap)
                                                                   .collect(ImmutableList.toImmutableList());
            validator = new AndValidator(validators);
        } else if (validator instanceof Cached) {
            // Timing goes both inside and outside the cache wrapper, so the cache wraps an already
            // timed validator and is then timed itself.
            if (timedWrapper != null) {
                validator = timedWrapper.wrap(validator);
            }
            validator = cachedWrapper.wrap(validator);
            if (timedWrapper != null) {
                validator = timedWrapper.wrap(validator);
            }
        } else {
            if (timedWrapper != null) {
                validator = timedWrapper.wrap(validator);
            }
        }
        return validator;
    }

}
