/*
 * Presents several SqlParameterSource instances as one. It asks them in constructor order, so the
 * earliest source that knows a name wins. Value lookups go through each source's hasValue. Type
 * lookups take the first answer that is not unknown.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 组合参数池
 */
public class CombineSqlParameterSource implements SqlParameterSource {
    private final List<SqlParameterSource> sourceList;

    @Contract(pure = true)
    public CombineSqlParameterSource(SqlParameterSource... sourceList) {
        // ImmutableList.copyOf makes a fixed snapshot and throws NullPointerException on null
        // elements.
        this.sourceList = ImmutableList.copyOf(sourceList);
    }

    public CombineSqlParameterSource(List<SqlParameterSource> sourceList) {
        this.sourceList = ImmutableList.copyOf(sourceList);
    }

    @Override
    public boolean hasValue(String paramName) {
        for (SqlParameterSource source : sourceList) {
            if (source.hasValue(paramName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getValue(String paramName) throws IllegalArgumentException {
        // A source that reports hasValue shadows later ones even when its value is null. When no
        // source has the name, this throws as Spring's own sources do.
        for (SqlParameterSource source : sourceList) {
            if (source.hasValue(paramName)) {
                return source.getValue(paramName);
            }
        }
        throw new IllegalArgumentException("No value registered for key '" + paramName + "'");
    }

    @Override
    public int getSqlType(String paramName) {
        // Sources that report TYPE_UNKNOWN are skipped. For example, a value from the first source
        // can get its SQL type from the second.
        for (SqlParameterSource source : sourceList) {
            int type = source.getSqlType(paramName);
            if (type != TYPE_UNKNOWN) {
                return type;
            }
        }
        return TYPE_UNKNOWN;
    }

    @Nullable
    @Override
    public String getTypeName(String paramName) {
        // A null type name from one source falls through to the next source; null comes back only
        // when none of them gives a name.
        for (SqlParameterSource source : sourceList) {
            String typeName = source.getTypeName(paramName);
            if (typeName != null) {
                return typeName;
            }
        }
        return null;
    }
}
