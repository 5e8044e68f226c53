/*
 * SqlParameterSource for sources that know values but not SQL types. getSqlType always reports
 * TYPE_UNKNOWN and getTypeName null, leaving type resolution to Spring's JDBC layer.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;

import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public interface UnknownSqlParameterSource extends SqlParameterSource {

    @Nullable
    Object getValue(String paramName) throws IllegalArgumentException;

    default int getSqlType(String paramName) {
        return SqlTypeValue.TYPE_UNKNOWN;
    }

    @Nullable
    default String getTypeName(String paramName) {
        return null;
    }
}
