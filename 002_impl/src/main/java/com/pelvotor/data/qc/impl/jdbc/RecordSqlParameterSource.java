/*
 * Adapts a Record to Spring's named-parameter source by looking up each parameter name with
 * record.getObject. Both hasValue and getValue decide presence from the result's exists flag. SQL
 * type information comes from the defaults in UnknownSqlParameterSource.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.api.Record;

import org.jetbrains.annotations.Contract;

public class RecordSqlParameterSource implements UnknownSqlParameterSource {
    private final Record record;

    @Contract(pure = true)
    public RecordSqlParameterSource(Record record) {
        this.record = record;
    }

    @Override
    public boolean hasValue(String paramName) {
        return record.getObject(paramName).exists();
    }

    @Override
    public Object getValue(String paramName) throws IllegalArgumentException {
        Record.Result result = record.getObject(paramName);
        if (result.exists()) {
            return result.value();
        }
        // A name the record lacks raises IllegalArgumentException, as the SqlParameterSource
        // contract declares for getValue.
        throw new IllegalArgumentException("No value registered for key '" + paramName + "'");
    }
}
