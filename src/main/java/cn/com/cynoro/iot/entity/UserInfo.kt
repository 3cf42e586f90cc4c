package cn.com.cynoro.iot.entity

import java.io.Serializable

/**
 * @Des:用户基础信息
 */
data class UserInfo(
    var id: String?,
    var mobile: String?,
    var token: String?,
    var username: String?,
    var nickname: String?,
    var headImage: String?,
    var temperatureUnit: String?,
    var loginType: String?
) : Serializable
