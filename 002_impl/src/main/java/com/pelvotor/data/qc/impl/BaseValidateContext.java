/*
 * Base for validation contexts that holds string-keyed variables, copied once into an immutable
 * map so later changes to the caller's map do not reach the context.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.BaseContext;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * 单数据校验上下文与全量校验上下文共用的基类，持有不可变的上下文变量。
 */
abstract class BaseValidateContext implements BaseContext {

  protected final Map<String, Object> context;

  /**
   * 使用构建好的上下文内容初始化
   */
  @Contract(pure = true)
  BaseValidateContext(Map<String, Object> context) {
    // Guava's copyOf throws NullPointerException on any null key or value, so builders drop null
    // values before they get here.
    this.context = ImmutableMap.copyOf(context);
  }

  public Object get(@NotNull String key) {
    return context.get(key);
  }

  public Map<String, Object> asMap() {
    return context;
  }
}
