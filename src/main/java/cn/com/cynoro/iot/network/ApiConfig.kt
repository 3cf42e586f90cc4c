/*
 * Holds relative H5 page paths and network flags; getH5Url passes a relative path to
 * ConfigUtil.getBaseH5Url to build the full address.
 */
package cn.com.cynoro.iot.network

import cn.com.cynoro.tool.utils.ConfigUtil

class ApiConfig {
    companion object {
        //私有隐私协议
        val PRIVACY_REl_URL = "/AppRn"

        //个人信息收集和使用清单
        val AGREEMENT_REL_URL = "/AppRn/appRnPolicy"

        //联系我们界面，收不到验证码时
        val NOT_RECEIVE_CODE_URL = "/AppRn/appRnCode"

        //智能回路 路由器管理 路由器设置成功失败提示
        val ROUTER_SETTING_URL = "/ProblemDetails/9"

        //意见与反馈
        val FEEDBACK_URL = "/Problem"

        val API_VERSION = "1.0"
        /**
         * Read by FormToJsonRequestInterceptor: when true, each request it handles gets signature
         * headers.
         */
        val ENABLE_API_SIGN = true
        val ENABLE_SSL_VERIFY = true


        fun getH5Url(relativeUrl: String) = ConfigUtil.getBaseH5Url(relativeUrl)
    }
}
