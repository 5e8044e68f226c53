/*
 * Supplies the parts the validation library takes from its caller: an embedded H2 data source
 * loaded from example.sql, an exists factory for the DEPT entity, and a ValidateRepository. The
 * repository serves rule sets, rule definitions and type definitions from fixed in-memory maps.
 * The EMP rules cover lengths, an enumeration, decimal limits, an exists lookup, a Groovy script
 * and a shared type, so ExampleMain can show each kind failing.
 */
package com.pelvotor.data.qc.example;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.RuleDefinition;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.TypeDefinition;
import com.pelvotor.data.qc.api.value.Trimmable;
import com.pelvotor.data.qc.impl.ValidateJdbcHelper;
import com.pelvotor.data.qc.impl.repository.ValidateRepository;
import com.pelvotor.data.qc.impl.value.exists.JdbcExistsValidatorFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * The caller's part: its database, its exists factory and its rule store.
 */
@Configuration
public class ExampleConfiguration {

    /**
     * Keyed by the id that findRuleSet is asked for.
     */
    private static final Map<String, RuleSet> RULE_SETS = Map.of(
            "EMP", RuleSet.of("EMP", "EMP"),
            "DEPT", RuleSet.of("DEPT", "DEPT"));

    /**
     * EMP_BONUS is nullable, and its script lets an empty bonus pass. Otherwise the bonus must not
     * exceed 20% of SALARY; for a salary of 4800.5 the limit is 960.1. EMP_EMAIL takes its checks
     * from the EMAIL type below.
     */
    private static final Map<String, List<RuleDefinition>> RULES = Map.of(
            "EMP", List.of(
                    new ExampleDefinition().setRuleId("EMP_NAME").setRuleMessage("Name is empty or longer than 10")
                            .setField("NAME").setTrimmable(Trimmable.ALL).setMaxLength(10),
                    new ExampleDefinition().setRuleId("EMP_SEX").setRuleMessage("Sex is not M or F")
                            .setField("SEX").setEnumeration("M,F"),
                    new ExampleDefinition().setRuleId("EMP_SALARY").setRuleMessage("Salary is not 0 to 99999.99")
                            .setField("SALARY").setMinValue(BigDecimal.ZERO).setMaxValue(new BigDecimal("99999.99"))
                            .setMaxScale(2),
                    new ExampleDefinition().setRuleId("EMP_DEPT").setRuleMessage("Department does not exist")
                            .setField("DEPT_ID").setInEntity("DEPT").setInField("ID"),
                    new ExampleDefinition().setRuleId("EMP_BONUS").setRuleMessage("Bonus is over 20% of salary")
                            .setField("BONUS").setNullable(true)
                            .setScript("isEmpty($value) || $value.toBigDecimal() <= SALARY.toBigDecimal() * 0.2"),
                    new ExampleDefinition().setRuleId("EMP_EMAIL").setRuleMessage("Email is not an address")
                            .setField("EMAIL").setNullable(true).setTypeId("EMAIL")),
            "DEPT", List.of(
                    new ExampleDefinition().setRuleId("DEPT_NAME").setField("NAME").setMaxLength(20)));

    /**
     * EMAIL allows at most 50 characters and needs one "@" with no "@" or whitespace on either
     * side, so "not-an-address" fails.
     */
    private static final Map<String, TypeDefinition> TYPES = Map.of(
            "EMAIL", new ExampleDefinition().setTypeId("EMAIL").setMaxLength(50).setPattern("[^@\\s]+@[^@\\s]+"));

    @Bean
    public DataSource dataSource() {
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).addScript("example.sql").build();
    }

    @Bean
    public JdbcExistsValidatorFactory deptExistsValidatorFactory(ValidateJdbcHelper jdbcHelper) {
        // Exists checks from this factory cover only the DEPT entity.
        return new JdbcExistsValidatorFactory(jdbcHelper, Set.of("DEPT"));
    }

    @Bean
    public ValidateRepository validateRepository() {
        return new ValidateRepository() {
            @Nullable
            @Override
            public RuleSet findRuleSet(String ruleSetId) {
                // An unknown id gives null.
                return RULE_SETS.get(ruleSetId);
            }

            @Override
            public List<RuleDefinition> findRuleDefinitions(String ruleSetId) {
                // An unknown id gives an empty rule list rather than null.
                return RULES.getOrDefault(ruleSetId, List.of());
            }

            @Override
            public Map<String, TypeDefinition> findTypeDefinitions(Set<String> typeIds) {
                // Unknown type ids are filtered out first, because Collectors.toMap throws on a
                // null value.
                return typeIds.stream().filter(TYPES::containsKey).collect(Collectors.toMap(id -> id, TYPES::get));
            }
        };
    }
}
