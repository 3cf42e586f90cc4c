/*
 * Hit-tests touch events against views. One function compares an event with a view's on-screen
 * position and measured size; the other walks a view tree to find the non-group view whose global
 * visible rectangle contains the event's raw point.
 */
package cn.com.cynoro.tool.utils

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class ViewUtils {
    companion object {
        /**
         * 点击是否在View外部
         *
         * @param v
         * View
         * @param event
         * 点击事件
         * @return true:点击在View外部 false:点击在View内部，或View、事件为空
         */
        fun isOutsideOfView(v: View?, event: MotionEvent?): Boolean {
            if (v == null || event == null) {
                return false
            }

            val location = intArrayOf(0, 0)
            v.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]
            val bottom = y + v.measuredHeight
            val right = x + v.measuredWidth
            // All four edges count as inside, so a point lying exactly on the right or bottom edge
            // yields false.
            return !(event.x >= x && event.x <= right && event.y >= y && event.y <= bottom)
        }

        /**
         * 找到触摸点所在的View
         */
        fun findTouchView(parent: View?, event: MotionEvent?): View? {
            parent?.run {
                event?.let {
                    if (parent is ViewGroup) {
                        // Children are visited from last to first, so the child drawn on top wins
                        // when siblings overlap; a ViewGroup itself is never returned, only a
                        // non-group view.
                        for (i in parent.childCount - 1 downTo 0) {
                            val view = findTouchView(parent.getChildAt(i), event)
                            if (view != null) {
                                return view
                            }
                        }
                    } else {
                        val globalRect = Rect()
                        parent.getGlobalVisibleRect(globalRect)
                        if (globalRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            return parent
                        }
                    }
                }
            }
            return null
        }
    }
}
