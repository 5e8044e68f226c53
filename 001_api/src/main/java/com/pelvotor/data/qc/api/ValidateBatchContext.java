/*
 * Shared state for one batch validation: it resolves rule sets, makes a ValidateContext builder
 * for each rule set, holds entity priorities, cached entity fields and enabled options, and can be
 * closed. Its Builder collects these settings one entry at a time. Every bulk default method
 * forwards each element to the matching single-entry method, so implementing the single-entry
 * methods and build is enough.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ValidateBatchContext extends RuleSets, BaseContext, UncheckedCloseable {

    default ValidateContext.Builder validateContextBuilder(final String ruleSetId) {
        // Goes through getRuleSet first, so it inherits that method's behavior for ids that
        // getIntactRuleSet does not know.
        return validateContextBuilder(getRuleSet(ruleSetId));
    }

    ValidateContext.Builder validateContextBuilder(RuleSet ruleSet);

    Map<String, Integer> getEntityPriority();

    SetMultimap<String, String> getCachedEntityFields();

    Set<ValidateBatchService.Option> getOptions();

    default boolean isOptionOn(final ValidateBatchService.Option option) {
        return getOptions().contains(option);
    }

    boolean isClosed();

    interface Builder {
        ValidateBatchContext build();

        Builder context(String key, @Nullable Object value);

        default Builder context(final Map<String, ?> context) {
            // Entries are forwarded as they are, null values included, since context accepts a
            // nullable value.
            context.forEach(this::context);
            return this;
        }

        Builder entityPriority(String entity, int priority);

        default Builder entityPriority(final Map<String, Integer> entityPriority) {
            // Null priorities are skipped because unboxing null into the int parameter would throw
            // NullPointerException.
            entityPriority.entrySet().stream()
                    .filter(e -> e.getValue() != null)
                    .forEach(e -> entityPriority(e.getKey(), e.getValue()));
            return this;
        }

        Builder cachedEntityField(String entity, String field);

        default Builder cachedEntityFields(final String entity, final Collection<String> fields) {
            fields.forEach(field -> cachedEntityField(entity, field));
            return this;
        }

        default Builder cachedEntityFields(final String entity, final String... fields) {
            return cachedEntityFields(entity, Arrays.asList(fields));
        }

        default Builder cachedEntityFields(final Multimap<String, String> entityFields) {
            // Multimap.forEach visits every entity-field pair, so an entity with two fields is
            // forwarded twice.
            entityFields.forEach(this::cachedEntityField);
            return this;
        }

        Builder option(ValidateBatchService.Option option);

        default Builder options(final Collection<ValidateBatchService.Option> options) {
            options.forEach(this::option);
            return this;
        }

        default Builder options(final ValidateBatchService.Option... options) {
            return options(Arrays.asList(options));
        }
    }
}
