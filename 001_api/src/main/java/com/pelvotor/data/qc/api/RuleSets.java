/*
 * Lookup of complete rule sets by id; getRuleSet and getRules read the two halves of the set
 * found, and the factories build an immutable map keyed by id.
 */
package com.pelvotor.data.qc.api;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;

public interface RuleSets {

    /**
     * @return 包含规则的完整规则集
     */
    IntactRuleSet getIntactRuleSet(String ruleSetId);

    /**
     * @return IntactRuleSet#asRuleSet
     */
    default RuleSet getRuleSet(String ruleSetId) {
        // If getIntactRuleSet returns null for an id, this method and getRules throw
        // NullPointerException.
        return getIntactRuleSet(ruleSetId).asRuleSet();
    }

    /**
     * @return IntactRuleSet#getRules
     */
    default List<Rule> getRules(String ruleSetId) {
        return getIntactRuleSet(ruleSetId).getRules();
    }

    @Contract("_ -> new")
    static RuleSets of(final List<IntactRuleSet> ruleSets) {
        // Each set is keyed by its getId; two sets with the same id make toImmutableMap throw
        // IllegalArgumentException.
        final Map<String, IntactRuleSet> map = ruleSets.stream()
                .collect(ImmutableMap.toImmutableMap(RuleSet::getId, Function.identity()));
        return new ImmutableRuleSets(map);
    }

    @Contract("_ -> new")
    static RuleSets of(final Map<String, IntactRuleSet> ruleSets) {
        return new ImmutableRuleSets(ImmutableMap.copyOf(ruleSets));
    }
}
