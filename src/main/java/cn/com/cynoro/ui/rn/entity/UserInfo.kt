/*
 * Serializable data class of user ids, token, names, image, temperature unit and login type, all
 * nullable.
 */
package cn.com.cynoro.ui.rn.entity

import java.io.Serializable

data class UserInfo(var id: String?, var mobile: String?, var token: String?, var username: String?,var nickname: String?,var headImage: String?,var temperatureUnit:String?,var loginType:String?):Serializable
