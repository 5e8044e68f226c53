/*
 * Base class for every script compiled by SHELL; it holds per-call state and helpers that scripts
 * call directly. GroovyValidator sets $context, $record and $value before run and calls close
 * afterwards, which puts back the empty defaults. Bare names in a script are first looked up as
 * record fields and only then as normal script properties. The exists helper builds a lookup
 * validator from the factory and runs it against the same context and record.
 */
package com.pelvotor.data.qc.impl.value.script;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.UncheckedCloseable;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.record.EmptyRecord;
import com.pelvotor.data.qc.impl.MapValidateContext;
import com.pelvotor.data.qc.impl.ValidatorConstants;
import com.pelvotor.data.qc.impl.util.StringHelper;
import com.pelvotor.data.qc.impl.value.exists.ExistsValidatorFactory;
import com.pelvotor.data.qc.impl.value.wrapper.ValidatorWrapper;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <p>groovy脚本基类, 封装常用方法</p>
 *
 */
public abstract class RootScript extends Script implements UncheckedCloseable {
  /**
   * Shared compiler whose parse output always extends this class, which lets callers cast parsed
   * scripts to RootScript.
   */
  static final GroovyShell SHELL;
  /**
   * Default context used before the first call and restored by close.
   */
  private static final ValidateContext EMPTY_CONTEXT = MapValidateContext.of(RuleSet.of("EMPTY"));

  // 工具类
  private ExistsValidatorFactory $existsValidatorFactory;
  private JdbcTemplate $jdbc;
  // 校验参数
  private ValidateContext $context = EMPTY_CONTEXT;
  /**
   * The empty record means a property lookup finds no field outside a validate call.
   */
  private Record $record = EmptyRecord.INSTANCE;
  @Nullable
  private Object $value;

  static {
    CompilerConfiguration configuration = new CompilerConfiguration();
    configuration.setScriptBaseClass(RootScript.class.getName());
    SHELL = new GroovyShell(configuration);
  }

  public void set$existsValidatorFactory(ExistsValidatorFactory $existsValidatorFactory) {
    // Rejects null so exists cannot run against a missing factory once one has been set.
    this.$existsValidatorFactory = Objects.requireNonNull($existsValidatorFactory);
  }

  public JdbcTemplate get$jdbc() {
    return $jdbc;
  }

  public void set$jdbc(JdbcTemplate $jdbc) {
    this.$jdbc = $jdbc;
  }

  @Nullable
  public ValidateContext get$context() {
    return $context;
  }

  public void set$context(ValidateContext $context) {
    this.$context = Objects.requireNonNull($context);
  }

  @Nullable
  public Record get$record() {
    return $record;
  }

  void set$record(Record record) {
    this.$record = record;
  }

  @Nullable
  public Object get$value() {
    return $value;
  }

  void set$value(@Nullable Object value) {
    this.$value = value;
  }

  @Override
  public void close() {
    // Restores the defaults so a reused script keeps no state from the previous call.
    this.$context = EMPTY_CONTEXT;
    this.$record = EmptyRecord.INSTANCE;
    this.$value = null;
  }

  @Nullable
  @Override
  public Object getProperty(String property) {
    // Record fields shadow any other property of the same name and come back as strings, e.g. a
    // field amount holding 12 reads as "12".
    final Record.Result result = $record.getObject(property);
    // 能取到字段值时返回, 否则直接调用父类方法 (例如: 用于`$`开头的变量)
    return result.exists() ? result.valueString() : super.getProperty(property);
  }

  public String strip(@Nullable String str) {
    return StringUtils.stripToEmpty(str);
  }

  public String stripLeading(@Nullable String str) {
    // A null chars argument makes stripStart remove leading whitespace; null input gives "" rather
    // than null.
    return str == null ? "" : StringUtils.stripStart(str, null);
  }

  public String stripTrailing(@Nullable String str) {
    return str == null ? "" : StringUtils.stripEnd(str, null);
  }

  public boolean isEmpty(@Nullable String str) {
    return StringHelper.isEmpty(str);
  }

  public boolean isNotEmpty(@Nullable String str) {
    return StringHelper.isNotEmpty(str);
  }

  public int length(@Nullable String str) {
    return StringHelper.length(str);
  }

  /**
   * Throws if the named encoding is not supported.
   */
  public int length(String encoding, @Nullable String str) throws UnsupportedEncodingException {
    return StringHelper.length(encoding, str);
  }

  /**
   * Needs a factory set through set$existsValidatorFactory. A new lookup validator is built on
   * each call, and it is wrapped when the context carries a ValidatorWrapper.
   */
  public boolean exists(String entityId, String targetFieldId, @Nullable String value) {
    Validator validator = $existsValidatorFactory.build(entityId, targetFieldId);
    final ValidatorWrapper validatorWrapper = $context.get(ValidatorConstants.VALIDATOR_WRAPPER, ValidatorWrapper.class);
    if (validatorWrapper != null) {
      validator = validatorWrapper.wrap(validator);
    }
    return validator.validate($context, $record, value);
  }
}
