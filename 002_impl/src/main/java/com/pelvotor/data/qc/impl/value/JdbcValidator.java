/*
 * Decides validity by handing the SQL text, together with context, record and value, to a
 * ValidateJdbcHelper, whose answer becomes the result. It implements plain Validator rather than
 * PureValidator. Equality and hashing cover both the helper and the SQL.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.ValidateJdbcHelper;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

/**
 * 通过 JDBC 校验数据合法性的校验器。
 */
public final class JdbcValidator implements Validator {

    private final ValidateJdbcHelper jdbcHelper;
    private final String sql;

    @Contract(pure = true)
    public JdbcValidator(ValidateJdbcHelper jdbcHelper, String sql) {
        this.jdbcHelper = jdbcHelper;
        this.sql = sql;
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // Nothing happens here beyond delegation; any exception thrown by the helper reaches the
        // caller unchanged.
        return jdbcHelper.validate(sql, context, record, value);
    }

    @Override
    @Contract(value = "null -> false", pure = true)
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            // Two validators with the same SQL but different helpers are not equal.
            return o != null && this.getClass() == o.getClass()
                    && this.jdbcHelper.equals(((JdbcValidator) o).jdbcHelper)
                    && this.sql.equals(((JdbcValidator) o).sql);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(jdbcHelper, sql);
    }

    @Override
    public String toString() {
        // The helper is left out of the string form, so two validators that print the same may
        // still differ in their helper.
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("sql", sql)
                .toString();
    }

}
