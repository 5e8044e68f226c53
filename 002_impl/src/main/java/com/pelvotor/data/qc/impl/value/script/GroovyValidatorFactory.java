/*
 * Spring component that builds Groovy validators, all of which share this factory's exists factory
 * and a single JDBC template over the injected data source.
 */
package com.pelvotor.data.qc.impl.value.script;

import com.pelvotor.data.qc.impl.value.AbstractValidatorFactory;
import com.pelvotor.data.qc.impl.value.exists.ExistsValidatorFactory;

import javax.sql.DataSource;

import org.intellij.lang.annotations.Language;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * <p>Groovy校验器工厂</p>
 *
 */
@Component
public class GroovyValidatorFactory extends AbstractValidatorFactory<String, GroovyValidator> {

  private final ExistsValidatorFactory existsValidatorFactory;
  private final JdbcTemplate jdbcTemplate;

  public GroovyValidatorFactory(ExistsValidatorFactory existsValidatorFactory,
                                DataSource dataSource) {
    this.existsValidatorFactory = existsValidatorFactory;
    // Built once here, so every validator from this factory runs its queries through the same
    // template.
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GroovyValidator build(@Language("Groovy") String code) {
    return super.build(code);
  }

  @Override
  protected GroovyValidator buildInternal(@Language("Groovy") String code) {
    // Every validator made here gets both helpers, so scripts from this factory can call exists
    // and use the $jdbc property.
    return new GroovyValidator(code, existsValidatorFactory, jdbcTemplate);
  }
}
