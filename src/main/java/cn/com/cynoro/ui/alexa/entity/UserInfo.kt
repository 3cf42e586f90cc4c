package cn.com.cynoro.ui.alexa.entity

import java.io.Serializable

/**
 * @description 用户信息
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
