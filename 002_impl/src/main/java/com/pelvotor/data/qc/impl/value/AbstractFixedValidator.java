/*
 * Base class for validators that pass when the raw value, turned into T by the subclass's map,
 * equals a fixed value. validate calls map on every value, null included, then compares the result
 * against the fixed value. equals, hashCode and toString rest only on the concrete class and that
 * value, so two instances of one subclass with equal values are equal.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

/**
 * 固定值校验器（值映射后须与固定值相等）。
 */
public abstract class AbstractFixedValidator<T> implements Validator {

    /**
     * Must not be null, because validate and equals call value.equals on it directly.
     */
    protected final T value;

    @Contract(pure = true)
    public AbstractFixedValidator(T value) {
        this.value = value;
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String rawValue) {
        // The fixed value is the receiver, so a null from map simply fails; for example, fixed 1
        // against a mapped null gives false.
        return value.equals(map(rawValue));
    }

    /**
     * 将 {@link String} 映射为 {@link T}。
     *
     * @param rawValue 当前值
     * @return 目标值
     */
    protected abstract T map(@Nullable String rawValue);

    /**
     * Equality uses only the concrete class and the fixed value.
     */
    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // getClass rather than instanceof keeps two different subclasses holding the same value
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractFixedValidator<?> that = (AbstractFixedValidator<?>) o;
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("value", value)
                .toString();
    }

}
