/*
 * Keeps an immutable copy of the child validators and gives each the same context, record and raw
 * value, in list order. simplify avoids a wrapper when zero or one child suffices. Equality, hash
 * and text form all come from the child list.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;

/**
 * 逻辑与校验器。将一组校验器组合成一个逻辑与校验器，其校验逻辑为：依序逐一采用子校验器校验，
 * 若遇到子校验器返回 {@code false} 即停止校验并向调用方返回 {@code false}，若校验结束
 * 仍未返回 {@code false}，则向调用方返回 {@code true}。
 *
 * @see #simplify(List) 返回与指定的子校验器列表校验行为相同的最简化子校验器
 */
public final class AndValidator implements Validator {

    private final ImmutableList<Validator> validators;

    public AndValidator(List<Validator> validators) {
        // The copy means later changes to the caller's list do not reach this validator. Guava's
        // copyOf throws on null elements.
        this.validators = ImmutableList.copyOf(validators);
    }

    /**
     * 返回与指定的子校验器列表校验行为相同的最简化子校验器。<br/>
     * 具体来说：
     *
     * <ul>
     *   <li>若 {@code validators} 为空，则返回恒返回 {@code true} 的校验器；</li>
     *   <li>若 {@code validators} 中仅有一个校验器，则返回该校验器本身；</li>
     *   <li>否则返回由 {@code validators} 组合而成的逻辑与校验器。</li>
     * </ul>
     */
    public static Validator simplify(List<Validator> validators) {
        if (validators.size() == 0) return TrueValidator.INSTANCE;
        // Returns the single child itself, not a wrapper, so the caller gets back that very
        // instance.
        if (validators.size() == 1) return validators.get(0);
        return new AndValidator(validators);
    }

    @Override
    public boolean validate(ValidateContext context, Record record, @Nullable String rawValue) {
        // Children after the first failure are never called, so their work and any side effects
        // are skipped.
        for (Validator validator : validators) {
            if (!validator.validate(context, record, rawValue)) {
                return false;
            }
        }
        return true;
    }

    public @Contract(pure = true) List<Validator> getValidators() {
        return Collections.unmodifiableList(validators);
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AndValidator that = (AndValidator) o;
        // List equality depends on order, so [a, b] and [b, a] are unequal even though they accept
        // the same values.
        return validators.equals(that.validators);
    }

    @Override
    public int hashCode() {
        return Objects.hash(validators);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).omitNullValues()
                .add("validators", validators)
                .toString();
    }

}
