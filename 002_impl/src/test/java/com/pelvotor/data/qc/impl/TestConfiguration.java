/*
 * Spring configuration that ValidatorConfiguration is started with in the tests. It provides an H2
 * database built from schema.sql, an exists factory for the DEPT entity, and an in-memory
 * repository that tests fill directly. It also provides an upperCase validator bean. Definition is
 * a mutable bean with chained setters that serves as both a rule definition and a type definition.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.RuleDefinition;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.TypeDefinition;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.value.Trimmable;
import com.pelvotor.data.qc.impl.repository.ValidateRepository;
import com.pelvotor.data.qc.impl.value.exists.JdbcExistsValidatorFactory;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * The caller's side in the tests: an H2 database, the rule store and the exists factory for DEPT.
 */
@Configuration
public class TestConfiguration {

    public static AnnotationConfigApplicationContext start() {
        // Each call builds a new context with its own beans, which the caller must close.
        return new AnnotationConfigApplicationContext(ValidatorConfiguration.class, TestConfiguration.class);
    }

    @Bean
    public DataSource dataSource() {
        // A generated unique name gives each context its own in-memory database, so data changed
        // in one test class stays out of the others.
        return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
                .addScript("schema.sql").build();
    }

    @Bean
    public JdbcExistsValidatorFactory deptExistsValidatorFactory(ValidateJdbcHelper jdbcHelper) {
        // Only DEPT is listed as supported, so this factory builds exists checks for that entity
        // only.
        return new JdbcExistsValidatorFactory(jdbcHelper, Set.of("DEPT"));
    }

    @Bean
    public MemoryRepository memoryRepository() {
        return new MemoryRepository();
    }

    @Bean
    public Validator upperCase() {
        // Passes only non-null values equal to their upper-case form: "AB1" passes, while "Ab" and
        // null fail.
        return (context, record, value) -> value != null && value.equals(value.toUpperCase());
    }

    public static class MemoryRepository implements ValidateRepository {
        /**
         * Public mutable collections that the tests fill before asking for rule sets.
         */
        public final Map<String, RuleSet> ruleSets = new HashMap<>();
        /**
         * A list multimap keeps several rules per rule set id, in insertion order.
         */
        public final ListMultimap<String, RuleDefinition> rules = ArrayListMultimap.create();
        public final Map<String, TypeDefinition> types = new HashMap<>();

        @Override
        public RuleSet findRuleSet(String ruleSetId) {
            // Returns null for an id that was never put.
            return ruleSets.get(ruleSetId);
        }

        @Override
        public List<RuleDefinition> findRuleDefinitions(String ruleSetId) {
            // An id with no rules gives an empty list, a live view of the multimap.
            return rules.get(ruleSetId);
        }

        @Override
        public Map<String, TypeDefinition> findTypeDefinitions(Set<String> typeIds) {
            // A live view limited to the asked ids; ids missing from types are simply absent.
            return Maps.filterKeys(types, typeIds::contains);
        }
    }

    /**
     * A rule or type definition as the rule store would hold it.
     */
    @Data
    @Accessors(chain = true)
    public static class Definition implements RuleDefinition, TypeDefinition {
        private String ruleId;
        private String ruleMessage;
        private String field;
        private String fieldName;
        /**
         * Defaults to NONE, so definitions that never set it still have a trimming mode.
         */
        private Trimmable trimmable = Trimmable.NONE;
        /**
         * A primitive, so it is false unless set.
         */
        private boolean nullable;
        private String typeId;
        private String encoding;
        private Integer minLength;
        private Integer maxLength;
        private BigDecimal minValue;
        private BigDecimal maxValue;
        private Integer maxPrecision;
        private Integer minScale;
        private Integer maxScale;
        private String enumeration;
        private String pattern;
        private String inEntity;
        private String inField;
        private String sql;
        private String sqlExtraKey;
        private String script;
        private String bean;
    }
}
