package cn.com.cynoro.business.websocket

/**
 * 本地保存的 socket 连接 token
 * saveTime 获取时间戳，token 服务端返回的 token，host 获取 token 的 openUrl（切换环境后需重新获取）
 */
data class TokenBean(var saveTime: Long?, var token: Any?, var host: String?)
