package com.pelvotor.data.qc.impl.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Turns SQL with named parameters into SQL with "?" placeholders and a setter that binds the
 * values in placeholder order, as NamedParameterJdbcTemplate does.
 */
public final class NamedParameterHelper {

    public static final NamedParameterHelper INSTANCE = new NamedParameterHelper();

    @Contract(pure = true)
    private NamedParameterHelper() {
    }

    /**
     * A collection value expands to one placeholder per element, as in "IN (:IDS)". A name missing
     * from the source throws InvalidDataAccessApiUsageException.
     */
    @Contract("_, _ -> new")
    public NamedParameterStatementSetter buildStatementSetter(String sql, SqlParameterSource paramSource) {
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
        Object[] params = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
        PreparedStatementCreatorFactory factory = new PreparedStatementCreatorFactory(
                sqlToUse, NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource));
        return new NamedParameterStatementSetter(sqlToUse, factory.newPreparedStatementSetter(params));
    }

    /**
     * Binds the values in order; getSql is the SQL to prepare with it.
     */
    public static final class NamedParameterStatementSetter implements PreparedStatementSetter, SqlProvider, ParameterDisposer {
        private final String sql;
        private final PreparedStatementSetter setter;

        @Contract(pure = true)
        private NamedParameterStatementSetter(String sql, PreparedStatementSetter setter) {
            this.sql = sql;
            this.setter = setter;
        }

        @Override
        public String getSql() {
            return sql;
        }

        @Override
        public void setValues(PreparedStatement ps) throws SQLException {
            setter.setValues(ps);
        }

        @Override
        public void cleanupParameters() {
            ((ParameterDisposer) setter).cleanupParameters();
        }
    }
}
