package cn.com.cynoro.tool.component.base

/**
 * 接口统一返回结构，code == 0 为成功
 */
class BaseResponse<T>(var code: Int = 0, var message: String? = null, var data: T? = null)
