/*
 * Range-checks text length in UTF-16 code units. Null maps to 0 instead of null, so null input
 * passes unless min is above 0.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.impl.util.StringHelper;

/**
 * 字符长度范围校验器。
 */
public class CharacterLengthRangeValidator extends AbstractComparableRangeValidator<Integer> {

    public CharacterLengthRangeValidator(@Nullable Integer min, @Nullable Integer max) {
        super(min, max);
    }

    @Override
    protected Integer map(@Nullable String rawValue) {
        return StringHelper.length(rawValue);
    }

}
