/*
 * A base for validators that wrap one other validator; by default every call goes straight to it,
 * and subclasses may override validate. Equality requires the same concrete class and an equal
 * delegate. The hash mixes in the class, so different wrappers around one delegate usually hash
 * apart.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

/**
 * 具有委托校验器的校验器。
 */
public abstract class DelegateValidator implements Validator {

    protected final Validator validator;

    @Contract(pure = true)
    protected DelegateValidator(Validator validator) {
        this.validator = validator;
    }

    public Validator getValidator() {
        return validator;
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        return validator.validate(context, record, value);
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DelegateValidator that = (DelegateValidator) o;
        return validator.equals(that.validator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), validator);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("validator", validator)
                .toString();
    }

}
