/*
 * Checks a value by running a fixed SQL statement through ValidateJdbcHelper, and exposes the
 * left/right pair it was given as its cache key. Equality and hash rely only on the SQL text and
 * that key, not on the helper.
 */
package com.pelvotor.data.qc.impl.value.exists;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.ValidateJdbcHelper;
import com.pelvotor.data.qc.impl.value.cache.Cached;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;

public final class JdbcExistsValidator implements Validator, Cached<Pair<String, String>> {
    private final ValidateJdbcHelper jdbcHelper;
    private final String sql;
    private final Pair<String, String> cacheKey;

    @Contract(pure = true)
    public JdbcExistsValidator(ValidateJdbcHelper jdbcHelper, String sql, Pair<String, String> cacheKey) {
        this.jdbcHelper = jdbcHelper;
        this.sql = sql;
        // Any Pair that is not already an ImmutablePair is copied through Pair.of. A later change
        // to a mutable pair therefore cannot alter this key or its hash.
        if (cacheKey instanceof ImmutablePair) {
            this.cacheKey = cacheKey;
        } else {
            this.cacheKey = Pair.of(cacheKey.getLeft(), cacheKey.getRight());
        }
    }

    @Contract(pure = true)
    @Override
    public Pair<String, String> getCacheKey() {
        return cacheKey;
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // The record is ignored; only the SQL, the context and the value reach the helper.
        return jdbcHelper.validate(sql, context, value);
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JdbcExistsValidator that = (JdbcExistsValidator) o;
        return sql.equals(that.sql) && cacheKey.equals(that.cacheKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sql, cacheKey);
    }

    @Override
    public String toString() {
        // Only the SQL is printed; the cache key and the helper are left out.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("sql", sql)
                .toString();
    }
}
