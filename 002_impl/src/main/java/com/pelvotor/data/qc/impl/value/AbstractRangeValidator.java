/*
 * Maps raw text to T through the subclass's map, then accepts it only within the optional
 * inclusive bounds, using the subclass's compare. Unparsable text fails. Equality and hashing
 * cover only the concrete class and the two bounds; subclass state is left to subclasses.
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
 * 取值范围校验器（值映射为可比较类型）。
 */
public abstract class AbstractRangeValidator<T> implements Validator {

    @Nullable
    protected final T min;
    @Nullable
    protected final T max;

    @Contract(pure = true)
    public AbstractRangeValidator(@Nullable T min, @Nullable T max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String rawValue) {
        T value = map(rawValue);
        // A null from map marks malformed text, which fails instead of counting as in range.
        if (value == null) return false;
        // A null bound leaves that side open; e.g. min 3 and max 5 accept 3, 4 and 5 but reject 6,
        // while min null and max 5 accept any value up to 5.
        return (min == null || compare(min, value) <= 0) && (max == null || compare(value, max) <= 0);
    }

    /**
     * 将 {@link String} 解析为 {@link T}。当 {@code rawValue} 不规范时，返回 {@code null}。
     *
     * @param rawValue 当前值
     * @return 目标值
     */
    protected abstract @Nullable T map(@Nullable String rawValue);

    /**
     * Returns negative, zero or positive like Comparator. The first argument is always the lower
     * side of the check.
     */
    protected abstract int compare(T min, T max);

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The class test keeps two different subclasses with equal bounds unequal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractRangeValidator<?> that = (AbstractRangeValidator<?>) o;
        return Objects.equals(min, that.min) && Objects.equals(max, that.max);
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("min", min).add("max", max)
                .toString();
    }

}
