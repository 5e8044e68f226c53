/*
 * SQL parameter source that answers for exactly one parameter name. getValue returns the held
 * value, null included, for that name and throws IllegalArgumentException for any other name.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Holds one named value, which may be null. Any other name has no value.
 */
public class SingletonSqlParameterSource implements UnknownSqlParameterSource {
    private final String name;
    @Nullable
    private final Object value;

    @Contract(pure = true)
    public SingletonSqlParameterSource(String name, @Nullable Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean hasValue(String paramName) {
        // The comparison is exact and case-sensitive: a source for "ID" has no value for "id".
        return name.equals(paramName);
    }

    @Nullable
    @Override
    public Object getValue(String paramName) throws IllegalArgumentException {
        if (hasValue(paramName)) {
            return value;
        }
        throw new IllegalArgumentException("No value registered for key '" + paramName + "'");
    }
}
