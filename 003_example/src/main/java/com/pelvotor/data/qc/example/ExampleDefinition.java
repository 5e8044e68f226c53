/*
 * Holds one entry of the caller's rule store and serves as both a rule definition and a type
 * definition. Lombok generates the accessors, equals and hashCode. Chained accessors make each
 * setter return the object, so ExampleConfiguration can build a definition in a single expression.
 */
package com.pelvotor.data.qc.example;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.RuleDefinition;
import com.pelvotor.data.qc.api.TypeDefinition;
import com.pelvotor.data.qc.api.value.Trimmable;

import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A rule or type definition as the caller's rule store holds it.
 */
@Data
@Accessors(chain = true)
public class ExampleDefinition implements RuleDefinition, TypeDefinition {
    /**
     * ruleId and field default to "" and trimmable to NONE, so these never come back null; every
     * other limit stays null until it is set.
     */
    private String ruleId = "";
    @Nullable
    private String ruleMessage;
    private String field = "";
    @Nullable
    private String fieldName;
    private Trimmable trimmable = Trimmable.NONE;
    /**
     * Defaults to false, so an empty value is checked like any other unless setNullable(true) is
     * called.
     */
    private boolean nullable;
    @Nullable
    private String typeId;
    @Nullable
    private String encoding;
    @Nullable
    private Integer minLength;
    @Nullable
    private Integer maxLength;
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
    @Nullable
    private String enumeration;
    @Nullable
    private String pattern;
    @Nullable
    private String inEntity;
    @Nullable
    private String inField;
    @Nullable
    private String sql;
    @Nullable
    private String sqlExtraKey;
    @Nullable
    private String script;
    @Nullable
    private String bean;
}
