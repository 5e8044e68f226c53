/*
 * A Spring component that receives one ValidateJdbcHelper through its constructor and binds it
 * into each JdbcValidator it builds from a SQL string.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.impl.ValidateJdbcHelper;

import org.intellij.lang.annotations.Language;
import org.springframework.stereotype.Component;

/**
 * {@link JdbcValidator} 的生成工厂。
 */
@Component
public class JdbcValidatorFactory extends AbstractValidatorFactory<String, JdbcValidator> {

    private final ValidateJdbcHelper jdbcHelper;

    public JdbcValidatorFactory(ValidateJdbcHelper jdbcHelper) {
        this.jdbcHelper = jdbcHelper;
    }

    @Override
    public JdbcValidator build(@Language("SQL") String sql) {
        // Adds only the SQL language annotation; the result is whatever the superclass build
        // returns.
        return super.build(sql);
    }

    @Override
    protected JdbcValidator buildInternal(@Language("SQL") String sql) {
        // Every validator made by this factory shares the same helper instance.
        return new JdbcValidator(jdbcHelper, sql);
    }

}
