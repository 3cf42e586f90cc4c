/*
 * Serializable user profile record; MineFragment reads nickname, username and headImage from it to
 * fill its header.
 */
package cn.com.cynoro.ui.me.entity

import java.io.Serializable

data class UserInfo(
    var id: String?,
    var mobile: String?,
    var token: String?,
    //用户账号名称
    var username: String?,
    //用户昵称
    var nickname: String?,
    var headImage: String?,
    var temperatureUnit: String?,
    var loginType: String?
) : Serializable
