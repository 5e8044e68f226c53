package com.pelvotor.data.qc.api.value;

import java.util.Set;

/** 带别名的值 */
public interface WithAliases {
  /**
   * 获取所有别名
   *
   * @return 别名集合
   */
  Set<String> getAliases();
}
