/*
 * Single-record validation context made of a rule set plus an immutable variable map. It is
 * created through the static of factories or through a Builder that skips null values. asError
 * turns the context into an error object with the same rule set and variables, plus the failing
 * rule and record.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.ValidateError;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Contract;

/**
 * 基于一个{@link Map}的单数据校验上下文的一种实现
 */
public class MapValidateContext extends BaseValidateContext implements ValidateContext {

  private final RuleSet ruleSet;

  @Contract("_ -> new")
  public static ValidateContext of(RuleSet ruleSet) {
    return new MapValidateContext(ruleSet, Collections.emptyMap());
  }

  @Contract("_, _ -> new")
  public static ValidateContext of(RuleSet ruleSet, Map<String, ?> context) {
    // Copying also turns the wildcard-typed Map<String, ?> into the Map<String, Object> the
    // constructor needs.
    return new MapValidateContext(ruleSet, ImmutableMap.copyOf(context));
  }

  @Contract(pure = true)
  MapValidateContext(RuleSet ruleSet, Map<String, Object> context) {
    super(context);
    this.ruleSet = RuleSet.of(ruleSet);
  }

  @Override
  public ValidateError asError(Rule rule, Record record) {
    return new SimpleValidateError(ruleSet, context, rule, record);
  }

  public RuleSet getRuleSet() {
    return this.ruleSet;
  }

  @Contract(value = "_ -> new", pure = true)
  public static MapValidateContext.Builder builder(RuleSet ruleSet) {
    // An IntactRuleSet is unwrapped to its plain RuleSet view before the builder keeps it.
    if (ruleSet instanceof IntactRuleSet) {
      ruleSet = ((IntactRuleSet) ruleSet).asRuleSet();
    }
    return new MapValidateContext.Builder(ruleSet);
  }

  public static class Builder implements ValidateContext.Builder {
    private final RuleSet ruleSet;
    private final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

    @Contract(pure = true)
    private Builder(RuleSet ruleSet) {
      this.ruleSet = ruleSet;
    }

    @Override
    public ValidateContext build() {
      return new MapValidateContext(ruleSet, builder.build());
    }

    @Override
    public MapValidateContext.Builder context(String key, @Nullable Object value) {
      // Null values are skipped because ImmutableMap.Builder rejects nulls; putting the same key
      // twice makes build throw instead.
      if (value != null) {
        builder.put(key, value);
      }
      return this;
    }
  }
}
