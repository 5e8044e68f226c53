/*
 * Turns a validator definition into one composed Validator. build first replaces the definition
 * with a Simple* copy and passes it to the superclass build; buildInternal then sends rule
 * definitions to buildRule and all others to buildType. Both paths gather validators into a list
 * that AndValidator.simplify merges at the end. buildBasic adds length, numeric, enumeration,
 * pattern, exists and SQL checks when their fields are set. buildExtend adds script and bean
 * checks. Rule definitions also get a non-null check or a nullable wrapper and the validators of
 * their nested type definition.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.RuleValidatorDefinition;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.ValidatorDefinition;
import com.pelvotor.data.qc.impl.value.AbstractValidatorFactory;
import com.pelvotor.data.qc.impl.value.AndValidator;
import com.pelvotor.data.qc.impl.value.BeanValidatorFactory;
import com.pelvotor.data.qc.impl.value.BigDecimalValidatorFactory;
import com.pelvotor.data.qc.impl.value.EnumValidatorFactory;
import com.pelvotor.data.qc.impl.value.JdbcValidatorFactory;
import com.pelvotor.data.qc.impl.value.LengthValidatorFactory;
import com.pelvotor.data.qc.impl.value.NonNullValidator;
import com.pelvotor.data.qc.impl.value.NullableValidator;
import com.pelvotor.data.qc.impl.value.PatternValidatorFactory;
import com.pelvotor.data.qc.impl.value.exists.ExistsValidatorFactory;
import com.pelvotor.data.qc.impl.value.script.GroovyValidatorFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidatorFactory extends AbstractValidatorFactory<ValidatorDefinition, Validator> {
    private static final Logger log = LoggerFactory.getLogger(ValidatorFactory.class);
    private final LengthValidatorFactory lengthValidatorFactory;
    private final BigDecimalValidatorFactory bigDecimalValidatorFactory;
    private final EnumValidatorFactory enumValidatorFactory;
    private final PatternValidatorFactory patternValidatorFactory;
    private final ExistsValidatorFactory existsValidatorFactory;
    private final JdbcValidatorFactory jdbcValidatorFactory;
    private final GroovyValidatorFactory groovyValidatorFactory;
    private final BeanValidatorFactory beanValidatorFactory;

    public ValidatorFactory(LengthValidatorFactory lengthValidatorFactory,
                            BigDecimalValidatorFactory bigDecimalValidatorFactory,
                            EnumValidatorFactory enumValidatorFactory,
                            PatternValidatorFactory patternValidatorFactory,
                            ExistsValidatorFactory existsValidatorFactory,
                            JdbcValidatorFactory jdbcValidatorFactory,
                            GroovyValidatorFactory groovyValidatorFactory,
                            BeanValidatorFactory beanValidatorFactory) {
        this.lengthValidatorFactory = lengthValidatorFactory;
        this.bigDecimalValidatorFactory = bigDecimalValidatorFactory;
        this.enumValidatorFactory = enumValidatorFactory;
        this.patternValidatorFactory = patternValidatorFactory;
        this.existsValidatorFactory = existsValidatorFactory;
        this.jdbcValidatorFactory = jdbcValidatorFactory;
        this.groovyValidatorFactory = groovyValidatorFactory;
        this.beanValidatorFactory = beanValidatorFactory;
    }

    /**
     * The instanceof test chooses the rule copy for rule definitions, so that buildInternal can
     * still send them to buildRule after the copy.
     */
    @Override
    public Validator build(ValidatorDefinition definition) {
        if (definition instanceof RuleValidatorDefinition) {
            definition = SimpleRuleValidatorDefinition.of((RuleValidatorDefinition) definition);
        } else {
            definition = SimpleValidatorDefinition.of(definition);
        }
        return super.build(definition);
    }

    @Override
    protected Validator buildInternal(ValidatorDefinition definition) {
        if (definition instanceof RuleValidatorDefinition) {
            return buildRule((RuleValidatorDefinition) definition);
        }
        return buildType(definition);
    }

    /**
     * Order of the list for a rule that is not nullable and has maxLength and a script: non-null,
     * type, length, script. The same rule marked nullable becomes Nullable(And(type, length))
     * followed by the script.
     */
    private Validator buildRule(RuleValidatorDefinition definition) {
        List<Validator> validators = new ArrayList<>();
        // 非空校验
        if (!definition.isNullable()) {
            validators.add(NonNullValidator.INSTANCE);
        }
        // 类型校验
        ValidatorDefinition typeDefinition = definition.getTypeDefinition();
        //noinspection ConstantConditions
        if (typeDefinition != null) {
            // A type definition is never a rule definition. Built directly: going back through
            // build() would load the same cache from inside its own loader.
            validators.add(buildType(typeDefinition));
        }
        buildBasic(validators, definition);
        // 可为空
        if (definition.isNullable()) {
            Validator validator = new NullableValidator(AndValidator.simplify(validators));
            validators.clear();
            validators.add(validator);
        }
        // Script and bean checks are added after the wrapping, so they sit outside the
        // NullableValidator.
        buildExtend(validators, definition);
        return AndValidator.simplify(validators);
    }

    /**
     * Type definitions get only the basic and extension checks, with no non-null or nullable
     * handling.
     */
    private Validator buildType(ValidatorDefinition definition) {
        List<Validator> validators = new ArrayList<>();
        buildBasic(validators, definition);
        buildExtend(validators, definition);
        return AndValidator.simplify(validators);
    }

    /**
     * Each block appends one validator only when its fields are set, in this order: length,
     * BigDecimal, enumeration, pattern, exists, SQL. stripToNull makes blank strings count as
     * absent, so a pattern of "  " adds nothing.
     */
    private void buildBasic(List<Validator> validators, ValidatorDefinition definition) {
        // 级联校验 length
        if (definition.getMinLength() != null || definition.getMaxLength() != null) {
            // A blank encoding is passed as null; either length bound alone is enough, and the
            // missing bound is passed as null.
            validators.add(lengthValidatorFactory.build(StringUtils.stripToNull(definition.getEncoding()), definition.getMinLength(), definition.getMaxLength()));
        }
        // 级联校验 BigDecimal
        if (definition.getMinValue() != null || definition.getMaxValue() != null || definition.getMaxPrecision() != null
                || definition.getMinScale() != null || definition.getMaxScale() != null) {
            validators.add(bigDecimalValidatorFactory.build(definition.getMinValue(), definition.getMaxValue()
                    , definition.getMaxPrecision(), definition.getMinScale(), definition.getMaxScale()));
        }
        // 级联校验 enumeration
        String enumeration = StringUtils.stripToNull(definition.getEnumeration());
        if (enumeration != null) {
            validators.add(enumValidatorFactory.build(enumeration));
        }
        // 级联校验 pattern
        String pattern = StringUtils.stripToNull(definition.getPattern());
        if (pattern != null) {
            validators.add(patternValidatorFactory.build(pattern));
        }
        // 级联校验 exists
        String inEntity = definition.getInEntity();
        String inField = definition.getInField();
        // The exists check needs both values; a lone one is logged and dropped. These two are not
        // stripped, so an empty string counts as set here.
        if (inEntity != null && inField != null)
            validators.add(existsValidatorFactory.build(inEntity, inField));
        else if (inEntity != null)
            log.warn("Ignore inEntity {{}} because of inField is null", inEntity);
        else if (inField != null)
            log.warn("Ignore inField {{}} because of inEntity is null", inField);
        // 级联校验 sql
        String sql = StringUtils.stripToNull(definition.getSql());
        if (sql != null) {
            validators.add(jdbcValidatorFactory.build(sql));
        }
    }

    /**
     * Script first, then bean; a blank value for either is skipped.
     */
    private void buildExtend(List<Validator> validators, ValidatorDefinition definition) {
        // 级联校验 script
        String script = StringUtils.stripToNull(definition.getScript());
        if (script != null) {
            validators.add(groovyValidatorFactory.build(script));
        }
        // 级联校验 bean
        String bean = StringUtils.stripToNull(definition.getBean());
        if (bean != null) {
            validators.add(beanValidatorFactory.build(bean));
        }
    }
}
