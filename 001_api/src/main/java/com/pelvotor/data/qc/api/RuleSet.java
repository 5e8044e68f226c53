/*
 * Rule set identified by id, with an optional entity and extra entries read through BaseContext;
 * every static factory yields an ImmutableRuleSet.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.jetbrains.annotations.Contract;

public interface RuleSet extends BaseContext {

    String getId();

    @Nullable
    String getEntity();

    static RuleSet of(final RuleSet ruleSet) {
        // Already immutable sets are reused; others are copied from getId, getEntity and asMap.
        if (ruleSet instanceof ImmutableRuleSet) return ruleSet;
        return of(ruleSet.getId(), ruleSet.getEntity(), ruleSet.asMap());
    }

    static RuleSet of(final String id) {
        return of(id, null, ImmutableMap.of());
    }

    static RuleSet of(final String id, @Nullable final String entity) {
        return of(id, entity, ImmutableMap.of());
    }

    @Contract("_, _, _ -> new")
    static RuleSet of(final String id, @Nullable final String entity, Map<String, Object> extra) {
        final ImmutableMap<String, Object> immutableExtra;
        // An ImmutableMap is kept as it is, since it cannot hold null values; other maps lose
        // their null-valued entries, so {a=1, b=null} becomes {a=1}.
        if (extra instanceof ImmutableMap) {
            immutableExtra = (ImmutableMap<String, Object>) extra;
        } else {
            immutableExtra = extra.entrySet().stream()
                    .filter(e -> e.getValue() != null)
                    .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
        }
        return new ImmutableRuleSet(id, entity, immutableExtra);
    }
}
