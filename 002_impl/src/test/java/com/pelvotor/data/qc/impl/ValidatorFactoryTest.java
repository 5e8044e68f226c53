/*
 * Exercises the Spring-built ValidatorFactory against TestConfiguration's database: exists
 * lookups, named-parameter SQL, Groovy scripts, named beans, and the joining of nullable, type and
 * rule definitions. The Spring context is started once before all tests and closed after them, and
 * every test uses its single factory bean. Each validator runs with a context holding MIN_ID = 1
 * and, through passes, a record holding only NAME.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.ValidatorDefinition;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.impl.TestConfiguration.Definition;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorFactoryTest {

    private static AnnotationConfigApplicationContext spring;
    private static ValidatorFactory factory;

    /**
     * MIN_ID is read both by the SQL as :$MIN_ID and by the script as $context.get('MIN_ID').
     */
    private final ValidateContext context = MapValidateContext.of(RuleSet.of("EMP"), Map.of("MIN_ID", 1));

    @BeforeAll
    static void start() {
        spring = TestConfiguration.start();
        factory = spring.getBean(ValidatorFactory.class);
    }

    @AfterAll
    static void stop() {
        spring.close();
    }

    /**
     * Builds a fresh validator from the definition and runs it on a record whose only field is
     * NAME, with the given string as the value under test.
     */
    private boolean passes(ValidatorDefinition definition, String name, String value) {
        return factory.build(definition).validate(context, MapRecord.of(Map.of("NAME", name)), value);
    }

    @Test
    void existsAndSqlRulesQueryTheDatabase() {
        Definition exists = new Definition().setInEntity("DEPT").setInField("ID");
        // Binds the value under test as :$VALUE, a record field by its own name, and a context
        // entry as :$MIN_ID. With the test data, only Carl in D2 passes.
        Definition sql = new Definition().setSql("SELECT 1 FROM EMP WHERE DEPT_ID = :$VALUE AND NAME = :NAME AND ID > :$MIN_ID");

        assertTrue(passes(exists, "Ann", "D1"));
        assertFalse(passes(exists, "Ann", "D9"));
        // An exists check on the EMP entity is refused when the validator is built, not later when
        // it validates.
        assertThrows(IllegalArgumentException.class, () -> factory.build(new Definition().setInEntity("EMP").setInField("ID")));
        assertTrue(passes(sql, "Carl", "D2"));
        assertFalse(passes(sql, "Ann", "D1"));
        assertFalse(passes(sql, "Carl", "D1"));
    }

    @Test
    void groovyScriptsReadTheRecordValueContextAndExists() {
        // strip trims NAME before the length check, so " Carl " gives 4 and passes while " Al "
        // gives 2 and fails. D9 fails the exists lookup.
        Definition script = new Definition().setScript(
                "strip(NAME).length() > 2 && $value.startsWith('D') && $context.get('MIN_ID') == 1 && exists('DEPT', 'ID', $value)");

        assertTrue(passes(script, " Carl ", "D1"));
        assertFalse(passes(script, "Carl", "D9"));
        assertFalse(passes(script, " Al ", "D1"));
    }

    @Test
    void ruleDefinitionsJoinBeanNullableAndTypeChecks() {
        // upperCase names a bean in TestConfiguration; with it, "ABC" passes and "Abc" fails.
        Definition bean = new Definition().setBean("upperCase");
        Definition rule = new Definition().setPattern("[a-z]+");
        Definition type = new Definition().setMaxLength(3);
        // The boolean sets nullability: when true, an empty value passes without reaching the
        // checks. Any other value must pass both the type's max length of 3 and the pattern, so
        // "abcd" fails on length and "ab1" on the pattern.
        Validator nullable = factory.build(SimpleRuleValidatorDefinition.of(true, type, rule));
        Validator typed = factory.build(SimpleRuleValidatorDefinition.of(false, type, rule));

        assertTrue(passes(bean, "", "ABC"));
        assertFalse(passes(bean, "", "Abc"));
        assertTrue(nullable.validate(context, MapRecord.of(Map.of()), ""));
        assertFalse(typed.validate(context, MapRecord.of(Map.of()), ""));
        assertTrue(typed.validate(context, MapRecord.of(Map.of()), "abc"));
        assertFalse(typed.validate(context, MapRecord.of(Map.of()), "abcd"));
        assertFalse(nullable.validate(context, MapRecord.of(Map.of()), "ab1"));
    }

    @Test
    void manyRulesWithTypeDefinitionsAllBuild() {
        Definition rule = new Definition().setEnumeration("A");
        // Builds 2000 validators, each with a different type max length, and each must still
        // accept "A".
        for (int i = 1; i <= 2000; i++) {
            Validator validator = factory.build(SimpleRuleValidatorDefinition.of(false, new Definition().setMaxLength(i), rule));
            assertTrue(validator.validate(context, MapRecord.of(Map.of()), "A"));
        }
    }
}
