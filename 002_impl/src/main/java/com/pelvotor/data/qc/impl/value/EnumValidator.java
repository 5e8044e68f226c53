/*
 * Accepts a raw value only when it is a member of a fixed set of allowed values. The match uses
 * equals, so it is exact: "A" does not match "a", and " a" does not match "a".
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.PureValidator;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;

/**
 * 枚举值校验器。
 */
public final class EnumValidator implements PureValidator {

    private final ImmutableSet<?> validValues;

    @Contract(pure = true)
    public EnumValidator(Set<?> validValues) {
        // ImmutableSet.copyOf throws on null elements, so the set never holds null. Non-String
        // members can never equal a String value.
        this.validValues = ImmutableSet.copyOf(validValues);
    }

    @Contract(pure = true)
    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // A null value is never contained, so null input always fails.
        return validValues.contains(value);
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EnumValidator that = (EnumValidator) o;
        return this.validValues.equals(that.validValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.validValues);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("validValues", validValues)
                .toString();
    }

}
