package cn.com.cynoro.tool.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.com.cynoro.tool.R

/**
 * Non-cancelable, centered, wrap-content dialog that uses the percent-loading layout, with the
 * theme supplied by the caller.
 */
class PercentLoadingDialog(context: Context, themeStyle: Int) : Dialog(context, themeStyle) {

    init {
        // Back-press and outside touches are both disabled, so only an explicit dismiss can close
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(
            inflater.inflate(R.layout.tool_dialog_percent_loading, null)
        )
        // The attributes are read, changed, and reassigned so that the window applies them.
        // Without a window, params is null and the sizing is skipped.
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
    }
}
