package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.impl.ValidatorConstants;

import org.jetbrains.annotations.Contract;

/**
 * Reads context values: a parameter written with the context prefix, as ":$ORG_ID", takes the
 * context value "ORG_ID". Names without the prefix are left to other sources.
 */
public class ValidateContextSqlParameterSource implements UnknownSqlParameterSource {
    private final ValidateContext context;

    @Contract(pure = true)
    public ValidateContextSqlParameterSource(ValidateContext context) {
        this.context = context;
    }

    @Override
    public boolean hasValue(String paramName) {
        return find(paramName) != null;
    }

    @Override
    public Object getValue(String paramName) throws IllegalArgumentException {
        Object value = find(paramName);
        if (value != null) {
            return value;
        }
        throw new IllegalArgumentException("No value registered for key '" + paramName + "'");
    }

    @Nullable
    private Object find(String paramName) {
        return paramName.startsWith(ValidatorConstants.CONTEXT_PREFIX)
                ? context.get(paramName.substring(ValidatorConstants.CONTEXT_PREFIX.length()))
                : null;
    }
}
