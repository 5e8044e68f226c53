/*
 * Range-checks a text's byte count in the given charset. map never returns null because null text
 * counts as 0, so null input passes when min is null or 0 and fails when min is 1.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.impl.util.StringHelper;

import java.nio.charset.Charset;

/**
 * 字节长度范围校验器。
 */
public class BytesLengthRangeValidator extends AbstractComparableRangeValidator<Integer> {

    private final Charset charset;

    public BytesLengthRangeValidator(@Nullable Integer min, @Nullable Integer max, Charset charset) {
        super(min, max);
        this.charset = charset;
    }

    @Override
    protected Integer map(@Nullable String rawValue) {
        return StringHelper.length(charset, rawValue);
    }

}
