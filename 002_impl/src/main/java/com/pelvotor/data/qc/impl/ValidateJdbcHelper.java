/*
 * Supports existence checks for validators: buildExistsSql produces a query that selects a
 * constant for rows whose column equals the named value parameter, and validate runs such a query
 * and reports whether it returned any row. Parameters come from the checked value and the
 * validation context, plus the record in the second validate overload, joined into one combined
 * source.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.impl.jdbc.CombineSqlParameterSource;
import com.pelvotor.data.qc.impl.jdbc.RecordSqlParameterSource;
import com.pelvotor.data.qc.impl.jdbc.SingletonSqlParameterSource;
import com.pelvotor.data.qc.impl.jdbc.ValidateContextSqlParameterSource;

import javax.sql.DataSource;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class ValidateJdbcHelper {
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ValidateJdbcHelper(DataSource dataSource) {
        this.jdbcTemplate = createJdbcTemplate(dataSource);
    }

    public static String buildExistsSql(String table, String column) {
        return buildExistsSql(table, column, null);
    }

    public static String buildExistsSql(String table, String column, @Nullable String extraCondition) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT /*+ FIRST_ROWS(1) */ 1 FROM ")
                .append(table)
                .append(" WHERE ")
                .append(column)
                .append(" = :")
                .append(ValidatorConstants.SQL_PARAM_VALUE);
        if (extraCondition != null) {
            builder.append(" AND (")
                    .append(extraCondition)
                    .append(")");
        }
        return builder.toString();
    }

    /**
     * Only the first next() call matters, so one matching row is enough to return true; a null
     * value bound to the plain equality from buildExistsSql matches no row under standard SQL.
     */
    public boolean validate(String sql, ValidateContext context, @Nullable String value) {
        SqlParameterSource source = new CombineSqlParameterSource(
                new SingletonSqlParameterSource(ValidatorConstants.SQL_PARAM_VALUE, value),
                new ValidateContextSqlParameterSource(context));
        return jdbcTemplate.execute(sql, source, ps -> ps.executeQuery().next());
    }

    /**
     * Same check, but the query may also refer to the record's columns as named parameters.
     */
    public boolean validate(String sql, ValidateContext context, Record record, @Nullable String value) {
        SqlParameterSource source = new CombineSqlParameterSource(
                new SingletonSqlParameterSource(ValidatorConstants.SQL_PARAM_VALUE, value),
                new RecordSqlParameterSource(record),
                new ValidateContextSqlParameterSource(context));
        return jdbcTemplate.execute(sql, source, ps -> ps.executeQuery().next());
    }

    @Contract("_ -> new")
    private static NamedParameterJdbcTemplate createJdbcTemplate(DataSource dataSource) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        // Fetch size 1 because validate reads at most one row of each result.
        template.setFetchSize(1);
        return new NamedParameterJdbcTemplate(template);
    }
}
