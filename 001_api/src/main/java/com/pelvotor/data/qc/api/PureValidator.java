package com.pelvotor.data.qc.api;

/**
 * 纯校验的验证器(不能修改记录,非异步可以处理,结果可以缓存)
 * 纯静态数据的规则,如枚举,正则等适宜实现此接口<br/>
 */
public interface PureValidator extends Validator {
}
