/*
 * Holds relative page paths and request switches. getH5Url turns a relative path such as
 * FEEDBACK_URL into a full address through ConfigUtil.
 */
package cn.com.cynoro.tool.utils

class ApiConfig {
    companion object {

        val PRIVACY_REl_URL = "/AppRn"           // 隐私政策相对路径
        val AGREEMENT_REL_URL = "/AppRn/appRnPolicy"      // 用户协议相对路径
        val NOT_RECEIVE_CODE_URL: String = "/AppRn/appRnCode" // 收不到验证码url
        val ROUTER_SETTING_URL: String = "/ProblemDetails/9" // 无线配置URL
        val FEEDBACK_URL: String = "/Problem" // 问题反馈URL


        //token 签名
        val ENABLE_API_SIGN = true

        //ssl验证(https)
        val ENABLE_SSL_VERIFY = true

        /** API版本号 */
        val API_VERSION = "1.0"

        //h5地址(根据relativePath获取完整h5地址)
        fun getH5Url(relativeUrl: String): String {
            // The !! throws NullPointerException if ConfigUtil yields null, so callers get either
            // a non-null String or an exception.
            return ConfigUtil.getBaseH5Url(relativeUrl)!!
        }
    }
}
