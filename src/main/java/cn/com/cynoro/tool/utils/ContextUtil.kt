/*
 * Follows a context through nested ContextWrapper base contexts until it reaches an Activity.
 * Returns null for null, for an application context, or for a chain that contains no Activity.
 */
package cn.com.cynoro.tool.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtil {
    /** 从 Context（含包装）中找到所属的 Activity */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
