/*
 * Assembles validation rule sets from a ValidateRepository as a Spring component. getRules reads a
 * set's rule definitions and loads every referenced type definition in one batch. It then builds
 * each rule's Validator through ValidatorFactory and trims the rule's text fields.
 * getIntactRuleSet pairs the header from getRuleSet with those rules, making three repository
 * calls in all.
 */
package com.pelvotor.data.qc.impl.repository;

import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleDefinition;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.TypeDefinition;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.ValidatorDefinition;
import com.pelvotor.data.qc.impl.SimpleRuleValidatorDefinition;
import com.pelvotor.data.qc.impl.ValidatorFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.springframework.stereotype.Component;

@Component
public class RepositoryRuleSets implements RuleSets {
    private final ValidateRepository repository;
    private final ValidatorFactory validatorFactory;

    @Contract(pure = true)
    public RepositoryRuleSets(ValidateRepository repository, ValidatorFactory validatorFactory) {
        this.repository = repository;
        this.validatorFactory = validatorFactory;
    }

    @Override
    public IntactRuleSet getIntactRuleSet(String ruleSetId) {
        return IntactRuleSet.of(getRuleSet(ruleSetId), getRules(ruleSetId));
    }

    @Override
    public RuleSet getRuleSet(String ruleSetId) {
        RuleSet ruleSet = repository.findRuleSet(ruleSetId);
        // An unknown id still yields a RuleSet built from the id, with null as the second
        // argument, rather than returning null.
        return ruleSet == null ? RuleSet.of(ruleSetId, null) : RuleSet.of(ruleSet);
    }

    @Override
    public List<Rule> getRules(String ruleSetId) {
        List<RuleDefinition> ruleDefinitions = repository.findRuleDefinitions(ruleSetId);
        // Distinct type ids are gathered first so that a single findTypeDefinitions call serves
        // all rules. A blank id strips to null, so the set may hold null.
        Set<String> typeIds = new HashSet<>();
        ruleDefinitions.forEach(definition -> {
            if (definition.getTypeId() != null) {
                typeIds.add(StringUtils.stripToNull(definition.getTypeId()));
            }
        });
        Map<String, TypeDefinition> typeDefinitions = repository.findTypeDefinitions(typeIds);
        return ruleDefinitions.stream().map(definition -> {
            ValidatorDefinition typeDefinition = null;
            // Stripped again so the lookup key matches the collected id, e.g. " num " becomes
            // "num"; a blank id means the rule has no type.
            String typeId = StringUtils.stripToNull(definition.getTypeId());
            if (typeId != null) {
                typeDefinition = typeDefinitions.get(typeId);
                // A type id with no stored definition fails the whole call, naming both the type
                // id and the rule id.
                if (typeDefinition == null) {
                    throw new IllegalArgumentException(String.format(
                            "Unknown typeId '%s' for ruleId '%s'",
                            typeId,
                            definition.getRuleId()
                    ));
                }
            }
            // The validator is built from the rule's nullable flag, the optional type definition
            // and the rule definition itself.
            Validator validator = validatorFactory.build(SimpleRuleValidatorDefinition.of(
                    definition.isNullable(),
                    typeDefinition,
                    definition
            ));
            // Id, field and field name are stripped of surrounding whitespace, with null staying
            // null; a blank message becomes null.
            return Rule.of(
                    StringUtils.strip(definition.getRuleId()),
                    StringUtils.stripToNull(definition.getRuleMessage()),
                    StringUtils.strip(definition.getField()),
                    StringUtils.strip(definition.getFieldName()),
                    definition.getTrimmable(),
                    validator
            );
        }).collect(Collectors.toList());
    }
}
