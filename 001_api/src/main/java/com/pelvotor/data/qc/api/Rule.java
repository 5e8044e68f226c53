package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.value.Trimmable;

import lombok.Value;
import lombok.With;

/**
 * 运行时规则: 规则定义加上构建好的校验器. Equal rules are equal keys, as in ValidateResult#getErrorCount.
 */
@Value(staticConstructor = "of")
public class Rule {

    String ruleId;

    @Nullable
    String ruleMessage;

    /**
     * 受检字段名称
     */
    String field;

    @Nullable
    String fieldName;

    Trimmable trimmable;

    /**
     * withValidator gives a copy that differs only in this validator.
     */
    @With
    Validator validator;
}
