/*
 * Holds fixed API settings and relative H5 page paths, which getH5Url turns into full URLs through
 * ConfigUtil's base H5 address.
 */
package cn.com.cynoro.ui.rn.constants

import android.content.Context
import cn.com.cynoro.tool.utils.ConfigUtil

class ApiConfig {
    companion object {
        val API_VERSION = "1.0" //版本号
        val ENABLE_API_SIGN = true //接口是否签名
        val ENABLE_SSL_VERIFY = true //是否开启https验证
        val PRIVACY_REl_URL = "/AppRn" //隐私政策
        val AGREEMENT_REL_URL = "/AppRn/appRnPolicy" //用户协议
        val NOT_RECEIVE_CODE_URL = "/AppRn/appRnCode" //验证码收不到
        val ROUTER_SETTING_URL = "/ProblemDetails/9" //网关设备问题列表
        val FEEDBACK_URL = "/Problem" //问题调查

        /**
         * Resolving a relative path such as FEEDBACK_URL is left entirely to
         * ConfigUtil.getBaseH5Url.
         */
        fun getH5Url(context: Context, relativeUrl: String): String {
            return ConfigUtil.getBaseH5Url(relativeUrl)
        }
    }
}
