/*
 * A range validator whose text-to-value step is a supplied function. The function should return
 * null for text it cannot parse, which then fails. Any exception the function throws propagates
 * out of validate.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;

/**
 * 可比较类型的取值范围校验器。
 */
public final class ComparableRangeValidator<T extends Comparable<T>> extends AbstractComparableRangeValidator<T> {

    private final Function<String, T> mapper;

    @Contract(pure = true)
    public ComparableRangeValidator(@Nullable T min, @Nullable T max, Function<String, T> mapper) {
        super(min, max);
        this.mapper = mapper;
    }

    @Override
    protected @Nullable T map(@Nullable String rawValue) {
        return mapper.apply(rawValue);
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass compares the class and both bounds; this method adds the mapper.
        if (!super.equals(o)) return false;
        ComparableRangeValidator<?> that = (ComparableRangeValidator<?>) o;
        // Lambdas and method references do not override equals, so validators built from
        // separately created lambdas are unequal even with equal bounds. That keeps them apart as
        // cache keys.
        return mapper.equals(that.mapper);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapper, min, max);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("mapper", mapper).add("min", min).add("max", max)
                .toString();
    }

}
