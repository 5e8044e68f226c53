/*
 * Validator constraints of a rule, together with its nullability and an optional type definition.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

/**
 * 规则的校验器,不包含校验器ID
 */
public interface RuleValidatorDefinition extends ValidatorDefinition {

    boolean isNullable();

    @Nullable
    ValidatorDefinition getTypeDefinition();
}
