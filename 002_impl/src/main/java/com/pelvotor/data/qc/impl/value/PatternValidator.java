/*
 * Validator that passes when a whole non-null value matches a compiled regular expression. Pattern
 * does not override equals, so equals and hashCode use the pattern's source text and flags
 * instead. Two validators compiled from the same text with the same flags are therefore equal and
 * hash alike, and toString shows both parts.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.PureValidator;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

/**
 * 正则表达式校验器。
 */
public final class PatternValidator implements PureValidator {

    private final Pattern pattern;

    @Contract(pure = true)
    public PatternValidator(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * The whole value must match. A null value always fails.
     */
    @Contract("_, _, null -> false")
    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // matches needs the full value to match: with [A-Z]+, "AB" passes and "ABc" fails.
        return value != null && pattern.matcher(value).matches();
    }

    /**
     * Pattern has no value equality, so its text and flags are compared.
     */
    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PatternValidator that = (PatternValidator) o;
        // The same text with different flags, such as one with CASE_INSENSITIVE, is not equal.
        return pattern.pattern().equals(that.pattern.pattern()) && pattern.flags() == that.pattern.flags();
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal validators always get equal hash
        // codes.
        return Objects.hash(pattern.pattern(), pattern.flags());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("pattern", pattern.pattern())
                .add("flags", pattern.flags())
                .toString();
    }

}
