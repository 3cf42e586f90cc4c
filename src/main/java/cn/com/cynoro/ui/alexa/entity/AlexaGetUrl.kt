package cn.com.cynoro.ui.alexa.entity

/**
 * Alexa 账号关联地址
 * alexaAppUrl 跳转 Alexa APP 的 app-to-app 地址，lwaFallbackUrl 未安装 Alexa APP 时的 Login with Amazon 网页地址
 */
data class AlexaGetUrl(
    var alexaAppUrl: String?,
    var lwaFallbackUrl: String?
)
