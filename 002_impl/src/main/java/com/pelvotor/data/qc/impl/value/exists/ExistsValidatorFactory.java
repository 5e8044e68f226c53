/*
 * Asks each factory in list order and lets the first whose support() accepts the entity build the
 * validator. If no factory accepts it, an IllegalArgumentException is thrown.
 */
package com.pelvotor.data.qc.impl.value.exists;

import com.pelvotor.data.qc.api.Validator;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ExistsValidatorFactory {
    private final List<PartExistsValidatorFactory> factories;

    public ExistsValidatorFactory(List<PartExistsValidatorFactory> factories) {
        this.factories = ImmutableList.copyOf(factories);
    }

    public Validator build(String entity, String field) {
        for (PartExistsValidatorFactory factory : factories) {
            if (factory.support(entity)) {
                return factory.build(entity, field);
            }
        }
        throw new IllegalArgumentException("Unknown entity '" + entity + "'");
    }
}
