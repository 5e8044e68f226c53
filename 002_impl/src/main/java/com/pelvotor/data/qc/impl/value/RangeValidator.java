/*
 * Checks a range for any type. The supplied mapper turns the string value into T, and
 * AbstractRangeValidator checks the result against optional min and max through the map and
 * compare hooks filled in here. Equality and hashing cover the mapper, the comparator and both
 * bounds. Lambdas compare by identity, so two validators built from separate lambda instances are
 * unequal even when they behave alike.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.base.MoreObjects;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;

/**
 * 根据自定义比较器校验取值范围的校验器。
 *
 * @param <T> 待校验的数据类型
 *
 * @see Comparator
 */
public final class RangeValidator<T> extends AbstractRangeValidator<T> {

    /**
     * Converts the raw string to T; whether it returns null or throws is up to the supplied
     * function.
     */
    private final Function<String, T> mapper;
    private final Comparator<T> comparator;

    /**
     * 创建一个范围校验器。
     *
     * @param min        最小值
     * @param max        最大值
     * @param mapper     字符串转换成指定类型以便于校验的工具
     * @param comparator 自定义的比较器
     */
    @Contract(pure = true)
    public RangeValidator(@Nullable T min, @Nullable T max, Function<String, T> mapper, Comparator<T> comparator) {
        super(min, max);
        this.mapper = mapper;
        this.comparator = comparator;
    }

    @Override
    @Nullable
    protected T map(@Nullable String value) {
        // A null input goes to the mapper unchanged, and the result may be null.
        return mapper.apply(value);
    }

    @Override
    @Contract(pure = true)
    protected int compare(T o1, T o2) {
        // Follows the Comparator sign convention: negative, zero or positive when o1 is less than,
        // equal to or greater than o2.
        return comparator.compare(o1, o2);
    }

    @Override
    @Contract(value = "null -> false", pure = true)
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            // The bounds use Objects.equals because either may be null, while the mapper and
            // comparator are compared with their own equals.
            return o != null && this.getClass() == o.getClass()
                    && this.mapper.equals(((RangeValidator<?>) o).mapper)
                    && this.comparator.equals(((RangeValidator<?>) o).comparator)
                    && Objects.equals(this.min, ((RangeValidator<?>) o).min)
                    && Objects.equals(this.max, ((RangeValidator<?>) o).max);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapper, comparator, min, max);
    }

    @Override
    public String toString() {
        // omitNullValues drops an absent bound, so a validator with only max prints no min entry.
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("mapper", mapper)
                .add("comparator", comparator)
                .add("min", min)
                .add("max", max)
                .toString();
    }

}
