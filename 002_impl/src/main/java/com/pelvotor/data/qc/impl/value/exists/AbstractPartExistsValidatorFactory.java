/*
 * Base for factories that accept a fixed set of entity names. support() checks membership in an
 * immutable copy taken at construction, so later changes to the caller's set have no effect.
 */
package com.pelvotor.data.qc.impl.value.exists;

import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.AbstractPairValidatorFactory;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.jetbrains.annotations.Contract;

public abstract class AbstractPartExistsValidatorFactory<V extends Validator> extends AbstractPairValidatorFactory<String, String, V> implements PartExistsValidatorFactory {
    private final Set<String> supported;

    @Contract(pure = true)
    protected AbstractPartExistsValidatorFactory(Set<String> supported) {
        this.supported = ImmutableSet.copyOf(supported);
    }

    @Override
    public boolean support(String entity) {
        return supported.contains(entity);
    }
}
