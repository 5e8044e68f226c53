/*
 * Checks that the validation service returns the rules a record fails, in rule order, after each
 * rule trims its field as its Trimmable setting says. It also checks that a validation context
 * carries its rule set and extra values into the errors it makes. Four rules are built once as
 * fields and shared by both tests. One test looks rule sets up by id; the other hands a rule list
 * and a context straight to the service.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.ValidateError;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.api.value.Trimmable;
import com.pelvotor.data.qc.impl.value.EnumValidatorFactory;
import com.pelvotor.data.qc.impl.value.LengthValidatorFactory;
import com.pelvotor.data.qc.impl.value.NumberRangeValidatorFactory;
import com.pelvotor.data.qc.impl.value.PatternValidatorFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidateServiceTest {

    private final ValidateServiceImpl service = new ValidateServiceImpl();

    /**
     * With no encoding given, this counts characters from 1 to 5 after trimming both ends. "  Ann
     * " becomes "Ann" (3) and passes, while "Annabel" (7) fails.
     */
    private final Rule name = Rule.of("NAME_LEN", "too long", "NAME", "Name", Trimmable.ALL,
            new LengthValidatorFactory().build(null, 1, 5));
    /**
     * The list is split on the full-width comma, so only "M" and "F" are members. With no
     * trimming, " F" keeps its space and fails.
     */
    private final Rule sex = Rule.of("SEX", null, "SEX", null, Trimmable.NONE,
            new EnumValidatorFactory().build("M，F"));
    /**
     * Only leading blanks are trimmed, so "  AB1" becomes "AB1" and matches. "AB1 " keeps its
     * trailing space and fails the whole-value match.
     */
    private final Rule code = Rule.of("CODE", null, "CODE", null, Trimmable.LEADING,
            new PatternValidatorFactory().build("[A-Z]{2}\\d"));
    /**
     * The upper bound is inclusive, so an AGE of 150 passes, while "x" is not a number and fails.
     */
    private final Rule age = Rule.of("AGE", null, "AGE", null, Trimmable.NONE,
            new NumberRangeValidatorFactory().build(BigDecimal.ZERO, new BigDecimal("150")));

    @Test
    void returnsFailedRulesInOrderAfterTrimming() {
        RuleSets ruleSets = RuleSets.of(List.of(IntactRuleSet.of(RuleSet.of("EMP"), List.of(name, sex, code, age))));
        Record good = MapRecord.of(Map.of("NAME", "  Ann  ", "SEX", "F", "CODE", "  AB1", "AGE", 150));
        // Each field here breaks its own rule, so all four rules come back, in the order they were
        // listed.
        Record bad = MapRecord.of(Map.of("NAME", "Annabel", "SEX", " F", "CODE", "AB1 ", "AGE", "x"));

        assertEquals(List.of(), service.validate(ruleSets, "EMP", good));
        assertEquals(List.of(name, sex, code, age), service.validate(ruleSets, "EMP", bad));
        // A rule set with an empty rule list reports no failures, even for a bad record.
        assertEquals(List.of(), service.validate(RuleSets.of(Map.of("NONE",
                IntactRuleSet.of(RuleSet.of("NONE"), List.of()))), "NONE", bad));
    }

    @Test
    void contextAndErrorsCarryTheRuleSetAndValues() {
        RuleSet ruleSet = RuleSet.of("EMP", "EMP");
        ValidateContext context = MapValidateContext.builder(IntactRuleSet.of(ruleSet, List.of(name)))
                .context("ORG", "A1").context("NONE", null).build();
        Record record = MapRecord.of(Map.of("NAME", "Annabel"));
        ValidateError error = context.asError(name, record);

        // Only the name rule fails, since "M" is in the SEX enumeration.
        assertEquals(List.of(name), service.validate(List.of(name, sex), context, MapRecord.of(Map.of("NAME", "Annabel", "SEX", "M"))));
        assertEquals(ruleSet, context.getRuleSet());
        assertEquals(Map.of("ORG", "A1"), context.asMap());
        assertEquals("A1", error.get("ORG"));
        assertSame(record, error.getRecord());
        // The error keeps the entity of its rule set and the very same rule instance, not a copy.
        assertTrue(error.getRuleSet().getEntity().equals("EMP") && error.getRule() == name);
    }
}
