/*
 * Mutable holder of configuration values with no logic; every property stays null until something
 * assigns it.
 */
package cn.com.cynoro.ui.home.entity

class ConfigInfo {
    var baseUrl: String? = null
    var baseWsUrl: String? = null
    var openUrl: String? = null
    var clientId: String? = null
    var securityId: String? = null
    /**
     * Nullable Boolean, so an unset flag stays distinct from false.
     */
    var isDebug: Boolean? = null
    var buglyAppID: String? = null
    var wechatAppId: String? = null
    var wechatAppSecret: String? = null
    var generateH5: String? = null
    var baseH5Url: String? = null
}
