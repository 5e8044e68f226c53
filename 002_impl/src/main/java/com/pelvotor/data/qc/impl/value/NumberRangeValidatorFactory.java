/*
 * Builds a NumberRangeValidator from a pair of BigDecimal lower and upper bounds. It carries no
 * @Component annotation, so Spring component scanning does not register it.
 */
package com.pelvotor.data.qc.impl.value;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * 数值范围校验器的生成工厂。
 */
public class NumberRangeValidatorFactory extends AbstractPairValidatorFactory<BigDecimal, BigDecimal, NumberRangeValidator> {

    @Override
    protected NumberRangeValidator buildInternal(ImmutablePair<BigDecimal, BigDecimal> params) {
        // The left element of the pair becomes the first constructor argument and the right
        // element the second.
        return new NumberRangeValidator(params.getLeft(), params.getRight());
    }

}
