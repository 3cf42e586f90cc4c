/*
 * Uses one timestamp shared by all callers. Every call records the current time, so clicks 500 ms
 * apart keep reporting fast.
 */
package cn.com.cynoro.tool.utils

/** 快速重复点击判断 */
object DoubleClickUtils {
    private const val INTERVAL = 800L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClickTime < INTERVAL
        lastClickTime = now
        return fast
    }
}
