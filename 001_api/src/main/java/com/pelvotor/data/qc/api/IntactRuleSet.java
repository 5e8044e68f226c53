/*
 * Rule set that also carries its rule list, with factories that turn any implementation into the
 * immutable form.
 */
package com.pelvotor.data.qc.api;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * 完整规则集,有所有规则
 */
public interface IntactRuleSet extends RuleSet {

    List<Rule> getRules();

    RuleSet asRuleSet();

    static IntactRuleSet of(final IntactRuleSet ruleSet) {
        // Returns immutable instances unchanged and rebuilds others from asRuleSet and getRules.
        if (ruleSet instanceof ImmutableIntactRuleSet) return ruleSet;
        return of(ruleSet.asRuleSet(), ruleSet.getRules());
    }

    @Contract("_, _ -> new")
    static IntactRuleSet of(final RuleSet ruleSet, final List<Rule> rules) {
        // The cast holds because RuleSet.of yields an ImmutableRuleSet in both of its branches; a
        // null rule list or a null element throws NullPointerException.
        return new ImmutableIntactRuleSet((ImmutableRuleSet) RuleSet.of(ruleSet), ImmutableList.copyOf(rules));
    }
}
