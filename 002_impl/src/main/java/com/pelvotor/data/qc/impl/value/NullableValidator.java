/*
 * Wraps another validator so that empty input is accepted at once and only non-empty values are
 * checked by the wrapped one.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.util.StringHelper;

import org.jetbrains.annotations.Contract;

/**
 * 字段可以为空的校验器。
 * <p>
 * 当字段为 {@code null} 或空字符串时，直接返回 {@code true}，
 * 否则调用指定的校验器进行校验。
 */
public final class NullableValidator extends DelegateValidator {

    /**
     * 创建一个可选的校验器。
     *
     * @param validator 字段非空的校验器
     */
    public NullableValidator(Validator validator) {
        // The delegate is stored in the inherited validator field that validate reads.
        super(validator);
    }

    @Override
    @Contract("_, _, null -> true")
    public boolean validate(ValidateContext context, Record record, @Nullable String value) {
        // Because || short-circuits, the delegate never sees a value for which
        // StringHelper.isEmpty is true.
        return StringHelper.isEmpty(value) || validator.validate(context, record, value);
    }

}
