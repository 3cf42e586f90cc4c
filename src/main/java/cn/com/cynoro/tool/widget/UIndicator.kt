/*
 * Draws one dot per page of an attached ViewPager. The selected dot is opaque and the rest use
 * alpha 80. It redraws when a page is selected.
 */
package cn.com.cynoro.tool.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** ViewPager 页码圆点指示器 */
class UIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var selected = 0

    fun attachToViewPager(viewPager: ViewPager) {
        // The count is taken when the indicator is attached. With no adapter, nothing is drawn.
        count = viewPager.adapter?.count ?: 0
        selected = viewPager.currentItem
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected = position
                invalidate()
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        for (i in 0 until count) {
            paint.alpha = if (i == selected) 255 else 80
            // The radius is half the view height and centres are 3r apart, leaving one radius of
            // gap between dots. For example, height 20 gives centres at 10, 40 and 70.
            canvas.drawCircle(r + i * r * 3, r, r, paint)
        }
    }
}
