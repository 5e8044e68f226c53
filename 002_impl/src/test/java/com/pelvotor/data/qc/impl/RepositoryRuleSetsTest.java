/*
 * Tests RuleSets built from the in-memory repository. Rule and type definitions are read, trimmed
 * and turned into rules with validators, and ValidateService then runs them on records. The
 * repository is filled once before all tests: R1 combines the CODE type with a pattern, and R2
 * checks membership in DEPT. An unknown rule set id gives empty results, while a rule that names
 * an unknown type is refused.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateService;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.api.value.Trimmable;
import com.pelvotor.data.qc.impl.TestConfiguration.Definition;
import com.pelvotor.data.qc.impl.TestConfiguration.MemoryRepository;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RepositoryRuleSetsTest {

    private static AnnotationConfigApplicationContext spring;
    private static MemoryRepository repository;
    private static RuleSets ruleSets;

    @BeforeAll
    static void start() {
        spring = TestConfiguration.start();
        repository = spring.getBean(MemoryRepository.class);
        ruleSets = spring.getBean(RuleSets.class);
        repository.ruleSets.put("EMP", RuleSet.of("EMP", "EMP"));
        repository.types.put("CODE", new Definition().setTypeId("CODE").setMaxLength(3));
        // The ids, field and type id carry spaces and the message is blank. The test expects them
        // trimmed and the blank message to come back as null.
        repository.rules.put("EMP", new Definition().setRuleId(" R1 ").setRuleMessage("  ").setField(" NAME ")
                .setTrimmable(Trimmable.ALL).setTypeId(" CODE ").setPattern("[A-Z][a-z]+"));
        // R2 allows a null field and otherwise checks the value against DEPT.ID.
        repository.rules.put("EMP", new Definition().setRuleId("R2").setRuleMessage("unknown").setField("DEPT_ID")
                .setFieldName("Department").setNullable(true).setInEntity("DEPT").setInField("ID"));
        // Type NONE is not in the repository, so loading rule set BAD fails.
        repository.rules.put("BAD", new Definition().setRuleId("R3").setField("NAME").setTypeId("NONE"));
    }

    @AfterAll
    static void stop() {
        spring.close();
    }

    @Test
    void rulesAreBuiltFromTheRepository() {
        List<Rule> rules = ruleSets.getRules("EMP");
        Rule first = rules.get(0);
        ValidateService service = spring.getBean(ValidateService.class);

        assertEquals(List.of("R1", "NAME", "R2", "unknown"),
                List.of(first.getRuleId(), first.getField(), rules.get(1).getRuleId(), rules.get(1).getRuleMessage()));
        // R1's message, made only of spaces, comes back as null.
        assertNull(first.getRuleMessage());
        assertEquals(RuleSet.of("EMP", "EMP"), ruleSets.getIntactRuleSet("EMP").asRuleSet());
        // " Ann " passes once trimmed: "Ann" has 3 characters, within CODE's maxLength of 3, and
        // matches [A-Z][a-z]+. The test expects the empty DEPT_ID to pass R2, which is nullable.
        assertEquals(List.of(), service.validate(ruleSets, "EMP", MapRecord.of(Map.of("NAME", " Ann ", "DEPT_ID", ""))));
        // "Anna" has 4 characters, over the limit of 3, and the test expects D9 to be no
        // department. Both rules fail, and the errors come back in rule order.
        assertEquals(List.of(first, rules.get(1)),
                service.validate(ruleSets, "EMP", MapRecord.of(Map.of("NAME", "Anna", "DEPT_ID", "D9"))));
    }

    @Test
    void unknownIdsGiveEmptyRuleSetsAndUnknownTypesAreRefused() {
        // An id missing from the repository yields an empty rule set holding only that id, not an
        // error.
        assertEquals(RuleSet.of("NONE"), ruleSets.getRuleSet("NONE"));
        assertEquals(List.of(), ruleSets.getRules("NONE"));
        assertThrows(IllegalArgumentException.class, () -> ruleSets.getRules("BAD"));
    }
}
