/*
 * A SwipeRefreshLayout whose progress spinner takes the library's primary colour as soon as it is
 * constructed.
 */
package cn.com.cynoro.tool.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.cynoro.tool.R

open class AppSwipeRefreshLayout constructor(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {
    init {
        setColorSchemeResources(R.color.tool_colorPrimary)
    }
}
