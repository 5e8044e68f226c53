/*
 * Wraps a Validator so that the result for each value is looked up in a SimpleCache, and the
 * wrapped validator runs only on a miss.
 */
package com.pelvotor.data.qc.impl.value.cache;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.DelegateValidator;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

public final class CachedValidator extends DelegateValidator {
    private final SimpleCache cache;

    public CachedValidator(Validator validator, SimpleCache cache) {
        super(validator);
        this.cache = cache;
    }

    @Contract("_, _, null -> false")
    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // A null value is invalid without touching the cache. The cache key is the value alone, so
        // a result cached for a value is reused whatever the context or record of later calls.
        return value != null && cache.get(value, key -> validator.validate(context, record, key));
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CachedValidator that = (CachedValidator) o;
        // Two wrappers are equal only when both the delegate and the cache are equal.
        return cache.equals(that.cache);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), cache);
    }
}
