/*
 * Immutable RuleSet value that holds an id, an optional entity and an immutable map of extra
 * attributes. Lombok builds equals, hashCode and toString over all three fields, so rule sets with
 * the same id, entity and extra entries are equal.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.collect.ImmutableMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jetbrains.annotations.Contract;

@EqualsAndHashCode
@ToString
final class ImmutableRuleSet implements RuleSet {

    @Getter
    private final String id;

    @Getter
    @Nullable
    private final String entity;

    private final ImmutableMap<String, Object> extra;

    /**
     * Stores the arguments as given. RuleSet.of makes the extra map immutable before calling this.
     */
    @Contract(pure = true)
    ImmutableRuleSet(final String id, @Nullable final String entity, final ImmutableMap<String, Object> extra) {
        this.id = id;
        this.entity = entity;
        this.extra = extra;
    }

    @Nullable
    @Override
    public Object get(final String key) {
        // A null result means the key is absent, since an ImmutableMap cannot hold null values.
        return extra.get(key);
    }

    @Override
    @Contract(pure = true)
    public ImmutableMap<String, Object> asMap() {
        return extra;
    }
}
