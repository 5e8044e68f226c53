/*
 * Provides a shared validator that passes a value only when StringHelper.isNotEmpty holds for it;
 * its contract declares that a null value gives false.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.PureValidator;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.util.StringHelper;
import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.Contract;

/**
 * 校验字段不能为空的校验器。
 */
public final class NonNullValidator implements PureValidator {

    /**
     * 单例对象。
     */
    public static final Validator INSTANCE = new NonNullValidator();

    /**
     * The constructor is private, so the validator is obtained through INSTANCE.
     */
    @Contract(pure = true)
    private NonNullValidator() {
    }

    @Override
    @Contract(value = "_, _, null -> false", pure = true)
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // Context and record are ignored; the outcome depends on the value alone.
        return StringHelper.isNotEmpty(value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

}
