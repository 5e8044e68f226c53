/*
 * Immutable holder of a name, SQL text and an optional parameter map; as a SqlProvider it reports
 * its SQL, which lets FluxJdbcTemplate include it in translated errors. When parameters are given,
 * the constructor keeps a HashMap copy for getParams and a MapSqlParameterSource for getSource;
 * without parameters both stay null.
 */
package com.pelvotor.data.qc.impl.jdbc;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 带名称的sql
 */
public final class NamedSql implements SqlProvider {
    private final String name;
    private final String sql;
    @Nullable
    private final Map<String, ?> params;
    @Nullable
    private final SqlParameterSource source;

    @Contract(value = "_, _ -> new", pure = true)
    public static NamedSql of(String name, String sql) {
        return new NamedSql(name, sql, null);
    }

    @Contract(value = "_, _, _ -> new", pure = true)
    public static NamedSql of(String name, String sql, @Nullable Map<String, ?> params) {
        return new NamedSql(name, sql, params);
    }

    @Contract(pure = true)
    private NamedSql(String name, String sql, @Nullable Map<String, ?> params) {
        this.name = name;
        this.sql = sql;
        if (params == null) {
            this.params = null;
            this.source = null;
        } else {
            // The private copy keeps later changes to the caller's map out of params.
            this.params = new HashMap<>(params);
            this.source = new MapSqlParameterSource(params);
        }
    }

    @Contract(pure = true)
    public String getName() {
        return name;
    }

    @Contract(pure = true)
    @Override
    public String getSql() {
        return sql;
    }

    @Nullable
    @Contract(pure = true)
    public Map<String, ?> getParams() {
        // Returns a read-only view of the private copy, made anew on each call, or null when the
        // instance was built without parameters.
        return params == null ? null : Collections.unmodifiableMap(params);
    }

    @Nullable
    @Contract(pure = true)
    public SqlParameterSource getSource() {
        return source;
    }

    @Override
    public String toString() {
        // omitNullValues drops params when absent, so of("a", "select 1") prints as
        // NamedSql{name=a, sql=select 1}.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("name", name)
                .add("sql", sql)
                .add("params", params)
                .toString();
    }
}
