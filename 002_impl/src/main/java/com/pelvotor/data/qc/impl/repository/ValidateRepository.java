/*
 * Data access used by RepositoryRuleSets. findRuleSet may return null for an unknown set, and
 * findTypeDefinitions returns definitions for a whole batch of ids, keyed by type id.
 */
package com.pelvotor.data.qc.impl.repository;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.RuleDefinition;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.TypeDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ValidateRepository {

    @Nullable
    RuleSet findRuleSet(String ruleSetId);

    List<RuleDefinition> findRuleDefinitions(String ruleSetId);

    Map<String, TypeDefinition> findTypeDefinitions(Set<String> typeIds);

}
