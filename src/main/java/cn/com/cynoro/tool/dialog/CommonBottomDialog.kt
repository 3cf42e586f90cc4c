/*
 * Full-width dialog anchored to the bottom of the screen, passing MATCH_PARENT and BOTTOM to
 * CommonDialog. A null theme falls back to tool_CommonDialog.
 */
package cn.com.cynoro.tool.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import cn.com.cynoro.tool.R

open class CommonBottomDialog @JvmOverloads constructor(
    context: Context,
    layoutRes: Int,
    themeRes: Int? = R.style.tool_CommonBottomDialog
) : CommonDialog(
    context,
    layoutRes,
    ViewGroup.LayoutParams.MATCH_PARENT,
    Gravity.BOTTOM,
    themeRes
) {

}
