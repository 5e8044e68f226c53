/*
 * Accepts the two parts or any Pair and turns them into an ImmutablePair before the cached build,
 * so equal parts reuse one validator.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Validator;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 校验器工厂基类（参数为 {@link Pair}）。
 */
public abstract class AbstractPairValidatorFactory<L, R, V extends Validator> extends AbstractValidatorFactory<ImmutablePair<L, R>, V> {

    public V build(@Nullable L left, @Nullable R right) {
        return build(ImmutablePair.of(left, right));
    }

    public V build(Pair<L, R> params) {
        if (params instanceof ImmutablePair) {
            // The cast selects the inherited build(ImmutablePair) overload; without it the call
            // would resolve to this method again and recurse.
            return build((ImmutablePair<L, R>) params);
        }
        return build(ImmutablePair.of(params.getLeft(), params.getRight()));
    }

}
