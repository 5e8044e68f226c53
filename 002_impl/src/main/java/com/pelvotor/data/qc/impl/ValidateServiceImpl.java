/*
 * Checks one record against a rule set and returns the rules the record fails. The id-based
 * overload looks up the set, logs a warning and returns an empty list when the set has no rules,
 * and otherwise hands the rules to the list-based overload with a context built from the set. That
 * overload trims each rule's field value first and then keeps every rule whose validator rejects
 * the trimmed value.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.ValidateService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidateServiceImpl implements ValidateService {
    private static final Logger log = LoggerFactory.getLogger(ValidateServiceImpl.class);

    public List<Rule> validate(RuleSets ruleSets, String ruleSetId, Record record) {
        IntactRuleSet ruleSet = ruleSets.getIntactRuleSet(ruleSetId);
        if (ruleSet.getRules().size() == 0) {
            log.warn("No rules in ruleSet {{}}", ruleSet.getId());
            return Collections.emptyList();
        }
        return validate(ruleSet.getRules(), MapValidateContext.of(ruleSet.asRuleSet()), record);
    }

    @Override
    public List<Rule> validate(List<Rule> rules, ValidateContext context, Record record) {
        // The returned list keeps the input rule order; an empty rule list or a record that passes
        // every rule gives an empty list.
        return rules.stream().filter(rule -> {
            String value = record.get(rule.getField());
            // 先清洗数据
            value = rule.getTrimmable().apply(value);
            // 再校验数据, 未通过的规则被收集
            return !rule.getValidator().validate(context, record, value);
        }).collect(Collectors.toList());
    }
}
