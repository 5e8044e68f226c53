/*
 * Builds BigDecimalValidator instances through the inherited cache. The five optional limits are
 * bundled into a Key, so repeat requests with equal limits reuse one validator.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.springframework.stereotype.Component;

/**
 * {@link BigDecimalValidator} 校验器工厂。
 */
@Component
public class BigDecimalValidatorFactory extends AbstractValidatorFactory<BigDecimalValidatorFactory.Key, BigDecimalValidator> {

    /**
     * Any argument may be null. A null becomes part of the key and, in the built validator, turns
     * that check off.
     */
    public BigDecimalValidator build(@Nullable BigDecimal minValue, @Nullable BigDecimal maxValue,
                                     @Nullable Integer maxPrecision, @Nullable Integer minScale, @Nullable Integer maxScale) {
        return build(new Key(minValue, maxValue, maxPrecision, minScale, maxScale));
    }

    @Override
    protected BigDecimalValidator buildInternal(Key params) {
        // Runs only on a cache miss. The key's fields are passed straight through in the same
        // order.
        return new BigDecimalValidator(params.minValue, params.maxValue, params.maxPrecision, params.minScale, params.maxScale);
    }

    /**
     * Holds the five limits as the cache key. BigDecimal.equals also compares scale, so a minValue
     * of 1.0 and one of 1.00 give separate keys and validators, though they check the same bound.
     */
    static class Key {
        @Nullable
        private BigDecimal minValue;
        @Nullable
        private BigDecimal maxValue;
        @Nullable
        private Integer maxPrecision;
        @Nullable
        private Integer minScale;
        @Nullable
        private Integer maxScale;

        @Contract(pure = true)
        public Key(@Nullable BigDecimal minValue, @Nullable BigDecimal maxValue,
                   @Nullable Integer maxPrecision, @Nullable Integer minScale, @Nullable Integer maxScale) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.maxPrecision = maxPrecision;
            this.minScale = minScale;
            this.maxScale = maxScale;
        }

        // 作为缓存键使用，需按值比较
        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key that = (Key) o;
            return Objects.equals(minValue, that.minValue) && Objects.equals(maxValue, that.maxValue)
                    && Objects.equals(maxPrecision, that.maxPrecision) && Objects.equals(minScale, that.minScale)
                    && Objects.equals(maxScale, that.maxScale);
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, which the cache lookup relies on.
            return Objects.hash(minValue, maxValue, maxPrecision, minScale, maxScale);
        }
    }

}
