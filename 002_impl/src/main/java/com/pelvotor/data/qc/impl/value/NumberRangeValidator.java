/*
 * Validator that passes its BigDecimal bounds, either of which may be null, to
 * AbstractComparableRangeValidator and supplies the mapping from text to number.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;

import java.math.BigDecimal;

/**
 * 数值范围校验器。
 */
public class NumberRangeValidator extends AbstractComparableRangeValidator<BigDecimal> {

    public NumberRangeValidator(@Nullable BigDecimal min, @Nullable BigDecimal max) {
        super(min, max);
    }

    /**
     * Null or unparsable text maps to null, so it fails.
     */
    @Override
    protected @Nullable BigDecimal map(@Nullable String rawValue) {
        if (rawValue == null) return null;
        try {
            // Accepts text such as "12.50" or "1E3". Text with surrounding spaces, such as " 12",
            // throws here and maps to null.
            return new BigDecimal(rawValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
