/*
 * Extends the inherited validator constraints with a rule's identity, the field it checks and how
 * empty values of that field are treated.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.value.Trimmable;

public interface RuleDefinition extends ValidatorDefinition {

    String getRuleId();

    @Nullable
    String getRuleMessage();

    /**
     * 受检字段名称,必须
     */
    String getField();

    /**
     * 受检字段名称,可为空
     */
    @Nullable
    String getFieldName();

    Trimmable getTrimmable();

    /**
     * 是否可以为空,如果可以为空,则值为null或者为空字符串时不检验
     */
    boolean isNullable();

    @Nullable
    String getTypeId();
}
