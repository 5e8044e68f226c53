/*
 * Validates one record, either against a rule set found by id or against given rules in a given
 * context.
 */
package com.pelvotor.data.qc.api;

import java.util.List;

public interface ValidateService {

    List<Rule> validate(
            RuleSets ruleSets, String ruleSetId, Record record);

    List<Rule> validate(List<Rule> rules, ValidateContext context, Record record);
}
