/*
 * Accepts the three parts or any Triple and turns them into an ImmutableTriple before the cached
 * build, so equal parts share one validator.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Validator;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 校验器工厂基类（参数为 {@link Triple}）。
 */
public abstract class AbstractTripleValidatorFactory<L, M, R, V extends Validator> extends AbstractValidatorFactory<ImmutableTriple<L, M, R>, V> {

    public V build(@Nullable L left, @Nullable M middle, @Nullable R right) {
        return build(ImmutableTriple.of(left, middle, right));
    }

    public V build(Triple<L, M, R> params) {
        // The cast selects the inherited build(ImmutableTriple) overload; without it the call
        // would resolve to this method and recurse.
        if (params instanceof ImmutableTriple) {
            return build((ImmutableTriple<L, M, R>) params);
        }
        return build(ImmutableTriple.of(params.getLeft(), params.getMiddle(), params.getRight()));
    }

}
