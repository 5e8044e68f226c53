/*
 * A validation error is a single-record context that also carries the failing rule and the record;
 * the rule set and variables come from MapValidateContext.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.ValidateError;

import java.util.Map;

class SimpleValidateError extends MapValidateContext implements ValidateError {

  private final Rule rule;
  private final Record record;

  SimpleValidateError(RuleSet ruleSet, Map<String, Object> context, Rule rule, Record record) {
    super(ruleSet, context);
    this.rule = rule;
    this.record = record;
  }

  @Override
  public Rule getRule() {
    return rule;
  }

  public Record getRecord() {
    return record;
  }
}
