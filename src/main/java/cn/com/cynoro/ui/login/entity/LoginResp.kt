/*
 * Fields of the login reply; every one is nullable.
 */
package cn.com.cynoro.ui.login.entity

data class LoginResp(
    var username: String?,
    var token: String?,
    var mobile: String?,
    var id: String?,
    var temperatureUnit: String?,
    var loginType: String?
)
