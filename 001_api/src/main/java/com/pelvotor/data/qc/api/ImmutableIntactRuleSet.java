/*
 * Immutable pairing of a rule set with its rules: Lombok's @Delegate forwards the inherited rule
 * set methods to ruleSet, @Getter supplies getRules, and equality covers both fields.
 */
package com.pelvotor.data.qc.api;

import com.google.common.collect.ImmutableList;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Delegate;

import org.jetbrains.annotations.Contract;

@EqualsAndHashCode
@ToString
final class ImmutableIntactRuleSet implements IntactRuleSet {

    @Delegate
    private final ImmutableRuleSet ruleSet;

    @Getter
    private final ImmutableList<Rule> rules;

    @Override
    @Contract(pure = true)
    public RuleSet asRuleSet() {
        return ruleSet;
    }

    /**
     * Stores the arguments as given; IntactRuleSet.of passes it immutable copies.
     */
    public ImmutableIntactRuleSet(final ImmutableRuleSet ruleSet, final ImmutableList<Rule> rules) {
        this.ruleSet = ruleSet;
        this.rules = rules;
    }
}
