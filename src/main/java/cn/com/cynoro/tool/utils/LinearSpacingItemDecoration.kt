/*
 * Adds spacing pixels above every item except adapter position 0, so n items get n minus 1 gaps.
 * An item without a position, reported as -1, gets no gap.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 线性列表的条目间距 */
class LinearSpacingItemDecoration(context: Context, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing
    }
}
