/*
 * Lets callers pass any List. It is copied to an ImmutableList first, so the cache key compares by
 * content and order.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.Validator;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 校验器工厂基类（参数为 {@link List}）。
 */
public abstract class AbstractListValidatorFactory<T, V extends Validator> extends AbstractValidatorFactory<ImmutableList<T>, V> {

    public V build(List<T> params) {
        return build(ImmutableList.copyOf(params));
    }

}
