/*
 * Generic dialog that inflates the given layout and sizes its window. Width and gravity come from
 * the caller, and the height always wraps its content.
 */
package cn.com.cynoro.tool.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.com.cynoro.tool.R

open class CommonDialog @JvmOverloads constructor(
    context: Context,
    layoutRes: Int,
    width: Int? = ViewGroup.LayoutParams.MATCH_PARENT,
    gravity: Int? = Gravity.CENTER,
    themeResId: Int? = null
) : Dialog(context, themeResId ?: R.style.tool_CommonDialog) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(inflater.inflate(layoutRes, null))
        val params = window?.attributes
        // Passing null for width or gravity throws at !!. A null theme, by contrast, falls back to
        // tool_CommonDialog.
        params?.width = width!!
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = gravity!!
        window?.attributes = params
    }
}
