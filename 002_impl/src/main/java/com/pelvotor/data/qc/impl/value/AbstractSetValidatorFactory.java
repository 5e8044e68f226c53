/*
 * Lets callers pass any Set. It is copied to an ImmutableSet, so the cache key compares by
 * members, whatever the source set's type.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.Validator;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 校验器工厂基类（参数为 {@link Set}）。
 */
public abstract class AbstractSetValidatorFactory<T, V extends Validator> extends AbstractValidatorFactory<ImmutableSet<T>, V> {

    public V build(Set<T> params) {
        return build(ImmutableSet.copyOf(params));
    }

}
