/*
 * Maps text to its UTF-16 code-unit count for the fixed comparison. A character outside the Basic
 * Multilingual Plane counts as 2 and null as 0.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.impl.util.StringHelper;

/**
 * 固定字符长度校验器。
 */
public class CharacterLengthFixedValidator extends AbstractFixedValidator<Integer> {

    public CharacterLengthFixedValidator(Integer value) {
        super(value);
    }

    @Override
    protected Integer map(@Nullable String rawValue) {
        return StringHelper.length(rawValue);
    }

}
