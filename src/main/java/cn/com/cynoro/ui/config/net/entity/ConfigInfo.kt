/*
 * Mutable holder for app configuration. Every field is nullable and starts as null, so readers
 * must handle values that were never set.
 */
package cn.com.cynoro.ui.config.net.entity

class ConfigInfo {
    var isDebug: Boolean? = null
    var baseUrl: String? = null
    var baseWsUrl: String? = null
    var getSecurityId: String? = null
    var baseH5Url: String? = null
    var generateH5: String? = null
    var openUrl: String? = null
    var wechatAppId: String? = null
    var wechatAppSecret: String? = null
    var buglyAppID: String? = null
    var securityId: String? = null
    var clientId: String? = null
}
