/*
 * Optional constraints for a validator, where null means the constraint is not given: length,
 * numeric range and digits, an enumeration, a pattern, a lookup in another entity field, SQL, a
 * script or a bean.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

import java.math.BigDecimal;

import org.intellij.lang.annotations.Language;

/**
 * 校验器定义
 */
public interface ValidatorDefinition {

    @Nullable
    String getEncoding();

    @Nullable
    Integer getMinLength();

    @Nullable
    Integer getMaxLength();

    @Nullable
    BigDecimal getMinValue();

    @Nullable
    BigDecimal getMaxValue();

    @Nullable
    Integer getMaxPrecision();

    @Nullable
    Integer getMinScale();

    @Nullable
    Integer getMaxScale();

    /**
     * 枚举值,逗号分隔<br/>
     * 前导单引号转义为单引号;<br/>
     * 双引号转义为单引号<br/>
     */
    @Nullable
    String getEnumeration();

    /**
     * 正则表达式<br/>
     * 如果存在,则依据正则校验<br/>
     */
    @Nullable
    @Language("RegExp")
    String getPattern();

    @Nullable
    String getInEntity();

    @Nullable
    String getInField();

    @Nullable
    @Language("SQL")
    String getSql();

    @Nullable
    String getSqlExtraKey();

    @Nullable
    @Language("Groovy")
    String getScript();

    @Nullable
    String getBean();
}
