/*
 * Runs the example end to end. It starts Spring with the library configuration plus
 * ExampleConfiguration, then validates one good and one bad EMP record directly. Next it validates
 * the DEPT and EMP tables as a batch and prints the failures and the batch counters. The Spring
 * context is closed by try-with-resources only after the batch result has been read.
 */
package com.pelvotor.data.qc.example;

import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateBatchContext;
import com.pelvotor.data.qc.api.ValidateBatchService;
import com.pelvotor.data.qc.api.ValidateResult;
import com.pelvotor.data.qc.api.ValidateService;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.impl.ValidateDataHelper;
import com.pelvotor.data.qc.impl.ValidatorConfiguration;
import com.pelvotor.data.qc.impl.jdbc.NamedSql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import reactor.core.publisher.Flux;

/**
 * Validates two records, then the DEPT and EMP tables as a batch, and prints what failed.
 */
public class ExampleMain {

    public static void main(String[] args) throws Exception {
        try (AnnotationConfigApplicationContext spring =
                     new AnnotationConfigApplicationContext(ValidatorConfiguration.class, ExampleConfiguration.class)) {
            RuleSets ruleSets = spring.getBean(RuleSets.class);
            ValidateService validateService = spring.getBean(ValidateService.class);
            // NAME trims to "Grace", within 10 characters, and the empty BONUS passes its nullable
            // rule. In the bad record the 18-character name, the three-decimal salary and the
            // address without "@" each fail their rule.
            Record good = MapRecord.of(Map.of("ID", "100", "NAME", " Grace ", "SEX", "F", "SALARY", "4800.5",
                    "BONUS", "", "DEPT_ID", "D20", "EMAIL", "grace@example.com"));
            Record bad = MapRecord.of(Map.of("ID", "101", "NAME", "Henrietta Longname", "SEX", "M", "SALARY", "3000.125",
                    "BONUS", "", "DEPT_ID", "D99", "EMAIL", "not-an-address"));
            print("good", validateService.validate(ruleSets, "EMP", good));
            print("bad", validateService.validate(ruleSets, "EMP", bad));

            ValidateBatchService batchService = spring.getBean(ValidateBatchService.class);
            // All options are switched on, each entity gets a priority, and lookups of DEPT.ID are
            // cached, whose hit counts are printed later.
            ValidateBatchContext context = batchService.createContextBuilder(ruleSets, ValidateBatchService.Option.values())
                    .entityPriority("DEPT", 0)
                    .entityPriority("EMP", 1)
                    .cachedEntityFields("DEPT", "ID")
                    .build();
            // Errors are gathered in a synchronized list and sorted before printing, so the output
            // does not depend on the order the batch reports them.
            List<String> errors = Collections.synchronizedList(new ArrayList<>());
            // Each named SQL query is turned into data for the entity it names. get() waits for
            // the batch to finish before the counters are read.
            ValidateResult result = batchService.validate(context,
                    spring.getBean(ValidateDataHelper.class).convert(Flux.just(
                            NamedSql.of("DEPT", "SELECT * FROM DEPT"),
                            NamedSql.of("EMP", "SELECT * FROM EMP ORDER BY ID"))),
                    error -> errors.add(error.getRule().getRuleId() + " on " + error.getRuleSet().getId()
                            + " ID " + error.getRecord().get("ID"))).get();

            System.out.println("Batch errors:");
            errors.stream().sorted().forEach(error -> System.out.println("  " + error));
            System.out.println("Fetched: " + result.getFetchedCount());
            System.out.println("Validated: " + result.getValidatedCount());
            // Counts for rules with the same id are added together, and the TreeMap prints them
            // sorted by id.
            System.out.println("Errors per rule: " + result.getErrorCount().entrySet().stream()
                    .collect(Collectors.toMap(entry -> entry.getKey().getRuleId(), Map.Entry::getValue, Long::sum, TreeMap::new)));
            result.getValidatorCacheStats().forEach((key, stats) -> System.out.println(
                    "Cache " + key + ": " + stats.requestCount() + " lookups, " + stats.hitCount() + " hits"));
            System.out.println("Timed validators: " + result.getValidatorTimedResult().size());
        }
    }

    /**
     * An empty list prints "passed"; otherwise each failed rule shows its id and message,
     * separated by commas.
     */
    private static void print(String name, List<Rule> failed) {
        System.out.println("Record " + name + ": " + (failed.isEmpty() ? "passed" : "failed " + failed.stream()
                .map(rule -> rule.getRuleId() + " (" + rule.getRuleMessage() + ")")
                .collect(Collectors.joining(", "))));
    }
}
