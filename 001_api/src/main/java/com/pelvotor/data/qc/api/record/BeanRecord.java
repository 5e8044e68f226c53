/*
 * Reads fields from an arbitrary object by property path through Commons BeanUtils, turning lookup
 * failures into a non-existent result rather than an exception.
 */
package com.pelvotor.data.qc.api.record;

import com.pelvotor.data.qc.api.Record;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;
import org.jetbrains.annotations.Contract;

public class BeanRecord implements Record {
  protected final Object bean;

  /**
   * 从 Bean 创建数据记录对象
   *
   * @param bean Bean 对象
   * @return {@link BeanRecord}
   * @see MapRecord
   */
  @Contract(value = "_ -> new", pure = true)
  public static BeanRecord of(Object bean) {
    return new BeanRecord(bean);
  }

  @Contract(pure = true)
  BeanRecord(Object bean) {
    this.bean = bean;
  }

  @Override
  public Result getObject(String fieldPath) {
    try {
      // The path uses BeanUtils syntax, so "a.b", "items[0]" and "attrs(key)" walk nested, indexed
      // and mapped properties.
      return Result.of(PropertyUtils.getProperty(bean, fieldPath));
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      // Only these three checked failures map to nonExists; other exceptions propagate to the
      // caller.
      return Result.nonExists();
    }
  }
}
