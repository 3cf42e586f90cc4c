package cn.com.cynoro.ui.login.event

/**
 * 微信授权登录回调拿到的 code
 */
data class JsCodeEvent(val code: String)
