/*
 * Shows the soft keyboard by toggling the input method with SHOW_FORCED. Hides it using the window
 * token of the focused view, or of the decor view when nothing has focus.
 */
package cn.com.cynoro.tool.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** 软键盘显示与隐藏 */
object KeyboardUtils {
    @JvmStatic
    fun showKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This is a toggle, so if the keyboard is already showing, the call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // The decor view fallback still supplies a window token when no view has focus.
        val view: View = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
