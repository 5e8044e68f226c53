/*
 * Checks that raw text parses as a BigDecimal and meets up to five optional limits: minimum and
 * maximum value, maximum digits overall, and minimum and maximum digits after the point. Each
 * limit is fixed at construction and checked on its own.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;

import java.math.BigDecimal;

import org.jetbrains.annotations.Contract;

/**
 * {@link BigDecimal} 类型检查
 */
public class BigDecimalValidator implements Validator {

    @Nullable
    private final BigDecimal minValue;
    @Nullable
    private final BigDecimal maxValue;
    @Nullable
    private final Integer maxPrecision;
    @Nullable
    private final Integer minScale;
    @Nullable
    private final Integer maxScale;

    @Contract(pure = true)
    public BigDecimalValidator(@Nullable BigDecimal minValue, @Nullable BigDecimal maxValue,
                               @Nullable Integer maxPrecision, @Nullable Integer minScale, @Nullable Integer maxScale) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.maxPrecision = maxPrecision;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Null or unparsable text fails. Every limit is inclusive; a null limit disables its check, and
     * a maxPrecision of 0 disables the precision check. For example, "1.20" has precision 3 and
     * scale 2.
     */
    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String rawValue) {
        if (rawValue == null) return false;
        final BigDecimal value;
        try {
            // Exponent forms such as "1.5E3" parse, giving precision 2 and scale -2. Surrounding
            // whitespace throws NumberFormatException and so fails.
            value = new BigDecimal(rawValue);
        } catch (NumberFormatException e) {
            return false;
        }
        // compareTo ignores scale, so "2.0" passes a maxValue of 2. Scale can be negative: "1E3"
        // has scale -3, which fails a minScale of 0.
        return (minValue == null || minValue.compareTo(value) <= 0) &&
                (maxValue == null || value.compareTo(maxValue) <= 0) &&
                (maxPrecision == null || maxPrecision == 0 || value.precision() <= maxPrecision) &&
                (minScale == null || minScale <= value.scale()) &&
                (maxScale == null || value.scale() <= maxScale);
    }

}
