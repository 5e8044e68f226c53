package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.ValidatorDefinition;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Immutable value form of a {@link ValidatorDefinition}; equal definitions are equal cache keys of
 * the validator factories.
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(staticName = "of")
public final class SimpleValidatorDefinition implements ValidatorDefinition {
  @Nullable
  private final String encoding;
  @Nullable
  private final Integer minLength;
  @Nullable
  private final Integer maxLength;
  @Nullable
  private final BigDecimal minValue;
  @Nullable
  private final BigDecimal maxValue;
  @Nullable
  private final Integer maxPrecision;
  @Nullable
  private final Integer minScale;
  @Nullable
  private final Integer maxScale;
  @Nullable
  private final String enumeration;
  @Nullable
  private final String pattern;
  @Nullable
  private final String inEntity;
  @Nullable
  private final String inField;
  @Nullable
  private final String sql;
  @Nullable
  private final String sqlExtraKey;
  @Nullable
  private final String script;
  @Nullable
  private final String bean;

  public static SimpleValidatorDefinition of(ValidatorDefinition definition) {
    // An instance of this class is returned as is, with no copy.
    if (definition instanceof SimpleValidatorDefinition) {
      return (SimpleValidatorDefinition) definition;
    }
    // Each attribute is read one by one. A getter added to the interface must also be added here,
    // or that attribute is lost on conversion.
    return of(
        definition.getEncoding(),
        definition.getMinLength(),
        definition.getMaxLength(),
        definition.getMinValue(),
        definition.getMaxValue(),
        definition.getMaxPrecision(),
        definition.getMinScale(),
        definition.getMaxScale(),
        definition.getEnumeration(),
        definition.getPattern(),
        definition.getInEntity(),
        definition.getInField(),
        definition.getSql(),
        definition.getSqlExtraKey(),
        definition.getScript(),
        definition.getBean()
    );
  }
}
