/*
 * Wraps TPUtils string storage so that reads and writes happen only while HomeDataManager reports
 * a user with a non-empty id. Without such a user, reads return the default and writes are
 * dropped. Removal is not gated.
 */
package cn.com.cynoro.ui.home.utils

import android.content.Context
import android.text.TextUtils

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.ui.home.manager.HomeDataManager

class SPUtils {
    companion object {

        fun getUserString(context: Context, key: String, defaultValue: String? = null): String? {
            val userId = HomeDataManager.instance.getUserInfo()?.id
            if (TextUtils.isEmpty(userId)) {
                return defaultValue
            }
            // The key is passed as given, not combined with the user id.
            return TPUtils.get(context, key, defaultValue)
        }

        fun putUserString(context: Context, key: String, value: String?) {
            val userId = HomeDataManager.instance.getUserInfo()?.id
            if (TextUtils.isEmpty(userId)) {
                return
            }
            TPUtils.put(context, key, value)
        }

        fun removeString(context: Context, key: String) {
            TPUtils.remove(context, key)
        }

        /**
         * Example: latitude "31.2" and longitude "121.5" give "weather_31.2,121.5", while two
         * nulls give "weather_,".
         */
        fun getWeatherCacheKey(latitude: String?, longitude: String?): String =
                StringBuilder()
                        .append("weather_")
                        .append(latitude ?: "").append(",").append(longitude ?: "")
                        .toString()
    }
}
