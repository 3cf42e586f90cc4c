/*
 * Keeps user state for the me module in one lazily created shared instance: user info is re-read
 * from stored JSON on each request, and the red-point flag lives only in memory.
 */
package cn.com.cynoro.ui.me.utils

import android.content.Context
import android.text.TextUtils
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.me.entity.RedPoint
import cn.com.cynoro.ui.me.entity.UserInfo

class MeHelper {
    var userInfo: UserInfo? = null
    var redPoint: RedPoint = RedPoint(false)

    fun getUserInfo(context: Context): UserInfo? {
        userInfo =
            GsonUtils.getObject<UserInfo>(TPUtils.get(context, "user_info", ""), UserInfo::class.java)
        // A missing entry, or one that parses to null, becomes an all-empty UserInfo, so callers
        // get an object whose id is empty.
        if (userInfo == null) {
            userInfo = UserInfo("", "", "", "", "", "", "", "")
        }
        return userInfo
    }

    fun getUserString(context: Context, key: String, defaultValue: String? = null): String? {
        return if (TextUtils.isEmpty(getUserInfo(context)?.id)) defaultValue else TPUtils.get(context, key, defaultValue)
    }

    companion object {
        @Volatile
        private var instance: MeHelper? = null

        fun getInstance(): MeHelper {
            // Double-checked locking; the volatile field makes the unlocked first read see a fully
            // built instance, and the second check stops two threads from both creating one.
            return instance ?: synchronized(this) {
                instance ?: MeHelper().also { instance = it }
            }
        }

        fun isExperienceUser(context: Context): Boolean {
            return !TextUtils.isEmpty(TPUtils.get(context, "experience_token", ""))
        }

        fun removeString(context: Context, key: String) {
            TPUtils.remove(context, key)
        }
    }


}
