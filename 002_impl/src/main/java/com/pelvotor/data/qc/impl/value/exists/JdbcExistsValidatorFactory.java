package com.pelvotor.data.qc.impl.value.exists;

import com.pelvotor.data.qc.impl.ValidateJdbcHelper;

import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Builds exists validators that query the database: the entity names the table and the field the
 * column. Not a component: the caller declares it as a bean with the entities it supports.
 */
public class JdbcExistsValidatorFactory extends AbstractPartExistsValidatorFactory<JdbcExistsValidator> {
    private final ValidateJdbcHelper jdbcHelper;

    public JdbcExistsValidatorFactory(ValidateJdbcHelper jdbcHelper, Set<String> supported) {
        super(supported);
        this.jdbcHelper = jdbcHelper;
    }

    @Override
    protected JdbcExistsValidator buildInternal(ImmutablePair<String, String> pair) {
        // The (entity, field) pair is the cache key, so the batch's cached entity fields of that
        // entity feed the same cache.
        return new JdbcExistsValidator(jdbcHelper, ValidateJdbcHelper.buildExistsSql(pair.getLeft(), pair.getRight()), pair);
    }
}
