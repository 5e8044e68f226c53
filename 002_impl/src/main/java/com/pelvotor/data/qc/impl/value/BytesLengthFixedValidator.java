/*
 * Maps text to its encoded byte count in the given charset, for the fixed-value comparison in
 * AbstractFixedValidator.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.impl.util.StringHelper;

import java.nio.charset.Charset;

/**
 * 固定字节长度校验器。
 */
public class BytesLengthFixedValidator extends AbstractFixedValidator<Integer> {

    private final Charset charset;

    public BytesLengthFixedValidator(Integer value, Charset charset) {
        super(value);
        this.charset = charset;
    }

    @Override
    protected Integer map(@Nullable String rawValue) {
        // Null text counts as 0 bytes. "é" counts as 2 bytes in UTF-8 but 1 in ISO-8859-1.
        return StringHelper.length(charset, rawValue);
    }

}
