/*
 * Tests the in-memory rule set API. RuleSet.of takes an extra map, RuleSets looks rule sets and
 * rules up by id, Rule is a value whose validator can be swapped on a copy, and duplicate rule set
 * ids are rejected. ANY accepts every value and is used wherever the validator's result does not
 * matter.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.api.value.Trimmable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RuleSetTest {

    private static final Validator ANY = (context, record, value) -> true;

    @Test
    void ruleSetsHoldRuleSetsByIdInMemory() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("ORG", "A1");
        extra.put("EMPTY", null);
        RuleSet ruleSet = RuleSet.of("EMP", "EMP_TABLE", extra);
        Rule rule = Rule.of("R1", null, "NAME", "Name", Trimmable.ALL, ANY);
        RuleSets ruleSets = RuleSets.of(List.of(IntactRuleSet.of(ruleSet, List.of(rule))));

        // The EMPTY entry, whose value is null, is not in the exposed map; only ORG remains.
        assertEquals(Map.of("ORG", "A1"), ruleSets.getRuleSet("EMP").asMap());
        assertEquals("EMP_TABLE", ruleSets.getRuleSet("EMP").getEntity());
        assertEquals("A1", ruleSets.getRuleSet("EMP").get("ORG", String.class));
        assertEquals(List.of(rule), ruleSets.getRules("EMP"));
        // Passing a RuleSet to RuleSet.of gives back that very instance, while an intact rule set
        // is reduced to an equal plain one.
        assertSame(ruleSet, RuleSet.of(ruleSet));
        assertEquals(ruleSet, RuleSet.of(ruleSets.getIntactRuleSet("EMP")));
    }

    @Test
    void rulesAreValuesAndIdsAreUnique() {
        Rule rule = Rule.of("R1", "msg", "NAME", null, Trimmable.NONE, ANY);
        Validator other = (context, record, value) -> false;

        // Rules built from equal parts are equal, ANY being the same lambda object in both.
        assertEquals(Rule.of("R1", "msg", "NAME", null, Trimmable.NONE, ANY), rule);
        assertEquals(other, rule.withValidator(other).getValidator());
        // The copy differs only in its validator, and that alone makes it unequal.
        assertNotEquals(rule, rule.withValidator(other));
        IntactRuleSet first = IntactRuleSet.of(RuleSet.of("A"), List.of(rule));
        // Two entries with the same id, here the same object twice, make RuleSets.of throw.
        assertThrows(IllegalArgumentException.class, () -> RuleSets.of(List.of(first, first)));
    }
}
