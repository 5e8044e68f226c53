/*
 * Wraps another record and rewrites each field path with a name converter before delegating; only
 * the head before the first separator is converted, and the rest is appended unchanged.
 */
package com.pelvotor.data.qc.api.record;

import com.pelvotor.data.qc.api.Record;
import com.google.common.base.CaseFormat;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

/** 数据记录转换器 */
public class ConverterRecord implements Record {
  /**
   * Group 1 is a lazy head of at least one character; group 2 runs from the next '.', '(', ')',
   * '[' or ']' to the end.
   */
  private static final Pattern PATTERN = Pattern.compile("(.+?)([.()\\[\\]].*)");

  /** 代理的数据记录 */
  private final Record record;
  /** 字段名转换器 */
  private final Function<String, String> converter;

  @Contract(value = "_ -> new", pure = true)
  public static ConverterRecord lowerCamelToUpperUnderscore(Record record) {
    // Turns an UPPER_UNDERSCORE name into lower camel case, so "USER_NAME" becomes "userName".
    return new ConverterRecord(record, field ->
      CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, field));
  }

  @Contract(value = "_, _ -> new", pure = true)
  public static ConverterRecord of(Record record, Function<String, String> converter) {
    return new ConverterRecord(record, converter);
  }

  @Contract(pure = true)
  ConverterRecord(Record record, Function<String, String> converter) {
    this.record = record;
    this.converter = converter;
  }

  @Override
  public Result getObject(String fieldPath) {
    return record.getObject(convert(fieldPath));
  }

  public String convert(String fieldPath) {
    String fieldPattern;
    String suffix;

    Matcher matcher = PATTERN.matcher(fieldPath);
    // For "ORDER_ITEM[0].PRICE" the head is "ORDER_ITEM" and the suffix "[0].PRICE", giving
    // "orderItem[0].PRICE" with the camel converter.
    if (matcher.find()) {
      fieldPattern = matcher.group(1);
      suffix = matcher.group(2);
    } else {
      fieldPattern = fieldPath;
      suffix = null;
    }

    fieldPath = converter.apply(fieldPattern);
    if (suffix != null) {
      fieldPath += suffix;
    }

    return fieldPath;
  }
}
