/*
 * Third-party login platforms, each holding a lowercase string type.
 */
package cn.com.cynoro.ui.login.entity

/**
 * @description ：第三方登录平台
 */
enum class LoginThirdPlatformType(val type: String) {
    Facebook("facebook"),
    Wechat("wechat"),
    Twitter("twitter")
}
