/*
 * Supplies one shared validator that rejects every input, whatever the context, record or value,
 * null included.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.PureValidator;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.Contract;

/**
 * 永远返回 {@code false} 的校验器。
 *
 * @see TrueValidator
 */
public final class FalseValidator implements PureValidator {

    /**
     * 单例对象。
     */
    public static final Validator INSTANCE = new FalseValidator();

    /**
     * The constructor is private, so code outside this class reaches the validator only through
     * INSTANCE.
     */
    @Contract(pure = true)
    private FalseValidator() {
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // A constant result means none of the three arguments is read.
        return false;
    }

    @Override
    public String toString() {
        // There are no fields, so the string form holds only the class name.
        return MoreObjects.toStringHelper(this).toString();
    }

}
