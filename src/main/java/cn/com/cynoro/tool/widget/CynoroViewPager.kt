/*
 * A ViewPager that ignores swipe gestures, because noScroll is fixed at true and both touch hooks
 * return false, and that changes pages only from code, without animation.
 */
package cn.com.cynoro.tool.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The context must be non-null; a null one throws at construction.
 */
class CynoroViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    private val noScroll = true
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) {
            false
        } else {
            super.onTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
