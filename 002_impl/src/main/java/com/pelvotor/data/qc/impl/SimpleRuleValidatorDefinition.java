/*
 * Immutable value object that combines a nullable flag, an optional type definition and a rule
 * definition, with Lombok generating getters, equals, hashCode and toString. The rule attributes,
 * such as length and value bounds, pattern, SQL, script and bean, are read straight from this
 * object because Lombok forwards the RuleDelegatee getters to the rule definition. The public of
 * factories first convert any incoming definitions into SimpleValidatorDefinition.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.RuleValidatorDefinition;
import com.pelvotor.data.qc.api.ValidatorDefinition;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Delegate;

@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class SimpleRuleValidatorDefinition implements RuleValidatorDefinition {
  @Getter
  private final boolean nullable;
  @Getter
  private final SimpleValidatorDefinition typeDefinition;
  /**
   * Only the getters declared in RuleDelegatee are generated as forwarding methods; other members
   * of the rule definition are not exposed this way.
   */
  @Delegate(types = RuleDelegatee.class)
  private final SimpleValidatorDefinition ruleDefinition;

  public static SimpleRuleValidatorDefinition of(boolean nullable, @Nullable ValidatorDefinition typeDefinition, ValidatorDefinition ruleDefinition) {
    // A null type definition stays null, while a non-null one is converted like the rule
    // definition.
    return of(nullable, typeDefinition == null ? null : SimpleValidatorDefinition.of(typeDefinition), SimpleValidatorDefinition.of(ruleDefinition));
  }

  public static SimpleRuleValidatorDefinition of(RuleValidatorDefinition definition) {
    if (definition instanceof SimpleRuleValidatorDefinition) {
      // An existing instance is returned as is, without a copy.
      return (SimpleRuleValidatorDefinition) definition;
    } else {
      // The rule attributes are copied by SimpleValidatorDefinition.of, as is the type definition.
      return of(definition.isNullable(), definition.getTypeDefinition(), definition);
    }
  }

  /**
   * Package-private path for definitions that are already converted, so no conversion is repeated.
   */
  static SimpleRuleValidatorDefinition of(boolean nullable, SimpleValidatorDefinition typeDefinition, SimpleValidatorDefinition ruleDefinition) {
    return new SimpleRuleValidatorDefinition(nullable, typeDefinition, ruleDefinition);
  }

  private interface RuleDelegatee {
    String getEncoding();
    Integer getMinLength();
    Integer getMaxLength();
    BigDecimal getMinValue();
    BigDecimal getMaxValue();
    Integer getMaxPrecision();
    Integer getMinScale();
    Integer getMaxScale();
    String getEnumeration();
    String getPattern();
    String getInEntity();
    String getInField();
    String getSql();
    String getSqlExtraKey();
    String getScript();
    String getBean();
  }
}
