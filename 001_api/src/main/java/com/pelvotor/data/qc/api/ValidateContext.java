/*
 * Per-rule-set context handed to validators; it exposes its rule set and turns a failing rule and
 * record into a ValidateError.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

import java.util.Map;

public interface ValidateContext extends BaseContext {

    /**
     * 如果校验失败,请使用此方法创建一个校验错误对象进行返回
     *
     * @param rule   不能更改的规则
     * @param record 不能更改的记录
     * @return ValidateError
     */
    ValidateError asError(final Rule rule, final Record record);

    RuleSet getRuleSet();

    interface Builder {
        ValidateContext build();

        Builder context(String key, @Nullable Object value);

        default Builder context(final Map<String, ?> context) {
            // Forwards each entry, null values included, to the single-entry method.
            context.forEach(this::context);
            return this;
        }
    }
}
