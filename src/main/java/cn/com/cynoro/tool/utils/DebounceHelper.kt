/*
 * Gives each wrapped view its own last-click time, and a click passes only when at least seconds
 * times 1000 ms have passed. With 1 second, a click 600 ms after the last accepted one is dropped.
 */
package cn.com.cynoro.tool.utils

import android.view.View

/** 防抖点击：间隔（秒）内的重复点击被忽略 */
object DebounceHelper {
    @JvmStatic
    fun click(view: View, seconds: Long, listener: View.OnClickListener) {
        var last = 0L
        view.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - last >= seconds * 1000) {
                last = now
                listener.onClick(it)
            }
        }
    }
}
