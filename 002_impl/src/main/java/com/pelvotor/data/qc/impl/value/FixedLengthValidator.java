/*
 * Accepts a value only when StringHelper.length reports exactly the configured length. Equality
 * and hashing rest on that one number, so two validators built with the same length compare equal
 * and hash alike.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.PureValidator;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.impl.util.StringHelper;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

/**
 * 校验字段的长度为指定值的校验器。
 */
public final class FixedLengthValidator implements PureValidator {

    /**
     * Expected length, set once in the constructor; no range check is made on it here.
     */
    private final int length;

    /**
     * 创建一个对字段长度进行校验的校验器。
     *
     * @param length 字段长度
     */
    @Contract(pure = true)
    public FixedLengthValidator(int length) {
        this.length = length;
    }

    @Override
    @Contract(pure = true)
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // With length 3, a value whose StringHelper length is 3 passes and one of 4 fails; a null
        // value is passed straight to StringHelper.length.
        return StringHelper.length(value) == length;
    }

    @Override
    @Contract(value = "null -> false", pure = true)
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            return o != null && this.getClass() == o.getClass() && this.length == ((FixedLengthValidator) o).length;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(length);
    }

    @Override
    public String toString() {
        // Prints, for example, FixedLengthValidator{length=3}.
        return MoreObjects.toStringHelper(this).omitNullValues().add("length", length).toString();
    }

}
