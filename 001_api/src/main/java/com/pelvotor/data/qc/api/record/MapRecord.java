/*
 * Lets a string-keyed map be read through BeanRecord's property paths by wrapping it in a
 * LazyDynaMap.
 */
package com.pelvotor.data.qc.api.record;

import java.util.Map;

import org.apache.commons.beanutils.LazyDynaMap;
import org.jetbrains.annotations.Contract;

/** Map */
public class MapRecord extends BeanRecord {
  /**
   * 从 Map 创建数据记录对象
   *
   * @param map Map 对象
   * @return {@link MapRecord}
   * @see BeanRecord#of(Object)
   */
  @Contract(value = "_ -> new", pure = true)
  public static MapRecord of(Map<String, ?> map) {
    return new MapRecord(map);
  }

  @Contract(pure = true)
  MapRecord(Map<String, ?> map) {
    super(createBean(map));
  }

  private static LazyDynaMap createBean(Map<String, ?> map) {
    LazyDynaMap bean = new LazyDynaMap((Map) map);
    // Makes an absent key an unknown property, so the lookup ends in Result.nonExists() instead of
    // a null value.
    bean.setReturnNull(true);
    return bean;
  }
}
