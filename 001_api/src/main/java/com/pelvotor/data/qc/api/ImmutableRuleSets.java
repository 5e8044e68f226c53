/*
 * Looks up complete rule sets by id in a map handed in at construction.
 */
package com.pelvotor.data.qc.api;

import java.util.Map;

import org.jetbrains.annotations.Contract;

final class ImmutableRuleSets implements RuleSets {

    private final Map<String, IntactRuleSet> ruleSets;

    @Contract(pure = true)
    ImmutableRuleSets(final Map<String, IntactRuleSet> ruleSets) {
        this.ruleSets = ruleSets;
    }

    @Override
    public IntactRuleSet getIntactRuleSet(final String ruleSetId) {
        // An unknown id yields null, as Map.get does for a missing key.
        return ruleSets.get(ruleSetId);
    }
}
