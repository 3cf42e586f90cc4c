/*
 * Holds fixed API settings and relative page paths in a companion object. getH5Url returns
 * ConfigUtil.getBaseH5Url's result for a relative path such as FEEDBACK_URL.
 */
package cn.com.cynoro.ui.config.net.api

import android.content.Context
import cn.com.cynoro.tool.utils.ConfigUtil

class ApiConfig {
    companion object {
        val API_VERSION = "1.0"
        val ENABLE_SSL_VERIFY = true
        val ENABLE_API_SIGN = true

        val PRIVACY_REl_URL = "/AppRn"
        val AGREEMENT_REL_URL = "/AppRn/appRnPolicy"
        val NOT_RECEIVE_CODE_URL = "/AppRn/appRnCode"
        val ROUTER_SETTING_URL = "/ProblemDetails/9"
        val FEEDBACK_URL = "/Problem"

        fun getH5Url(context: Context, relativeUrl: String): String {
            return ConfigUtil.getBaseH5Url(relativeUrl)
        }
    }
}
