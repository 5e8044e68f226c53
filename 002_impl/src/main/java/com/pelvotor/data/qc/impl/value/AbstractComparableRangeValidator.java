/*
 * Supplies the range check's comparison through the values' natural ordering, so concrete
 * subclasses only have to map raw text to a value.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;

/**
 * 可比较类型的取值范围校验器。
 */
public abstract class AbstractComparableRangeValidator<T extends Comparable<T>> extends AbstractRangeValidator<T> {

    public AbstractComparableRangeValidator(@Nullable T min, @Nullable T max) {
        super(min, max);
    }

    @Override
    protected int compare(T min, T max) {
        return min.compareTo(max);
    }

}
