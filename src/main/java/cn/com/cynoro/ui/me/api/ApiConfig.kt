/*
 * Holds the relative path of the FAQ page and passes a path to ConfigUtil.getBaseH5Url to get its
 * address.
 */
package cn.com.cynoro.ui.me.api

import android.content.Context
import cn.com.cynoro.tool.utils.ConfigUtil

class ApiConfig {
    companion object {
        val FEEDBACK_URL = "/Problem" //常见问题

        fun getH5Url(context: Context, relativeUrl: String): String {
            return ConfigUtil.getBaseH5Url(relativeUrl)
        }
    }
}
