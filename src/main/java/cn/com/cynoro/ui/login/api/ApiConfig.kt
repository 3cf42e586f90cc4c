/*
 * Holds relative paths of login-related H5 pages and passes one to ConfigUtil.getBaseH5Url to get
 * the page address.
 */
package cn.com.cynoro.ui.login.api

import android.content.Context
import cn.com.cynoro.tool.utils.ConfigUtil

class ApiConfig {
    companion object {
        val PRIVACY_REl_URL = "/AppRn" //隐私政策
        val AGREEMENT_REL_URL = "/AppRn/appRnPolicy" //用户协议
        val NOT_RECEIVE_CODE_URL = "/AppRn/appRnCode" //验证码收不到

        fun getH5Url(context: Context, relativeUrl: String): String {
            return ConfigUtil.getBaseH5Url(relativeUrl)
        }
    }
}
