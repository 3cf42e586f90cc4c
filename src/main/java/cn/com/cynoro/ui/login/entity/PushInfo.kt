package cn.com.cynoro.ui.login.entity

import java.io.Serializable

/**
 * 推送消息（极光附加字段 json_msg），msgType 见 PushMsgType
 */
data class PushInfo(var msgType: String? = null) : Serializable
