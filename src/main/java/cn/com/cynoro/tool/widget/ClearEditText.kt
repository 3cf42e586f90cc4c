/*
 * Edit text whose end compound drawable works as a clear button. The icon is the end drawable from
 * the layout, or a platform fallback. updateClearIcon shows it only while the field has focus and
 * contains text, and it runs on focus changes, after each text change and at construction. The
 * view is its own focus listener, so outside code should use setOuterFocusChangeListener, which is
 * called after the icon update.
 */
package cn.com.cynoro.tool.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

/**
 * 带清除按钮的输入框：有焦点且有内容时显示右侧清除图标，点击清空；外部焦点监听通过 setOuterFocusChangeListener 设置
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs), View.OnFocusChangeListener {

    private var outerFocusChangeListener: View.OnFocusChangeListener? = null
    /**
     * Read once at construction, before updateClearIcon may remove the drawable from the view.
     */
    private val clearDrawable = compoundDrawablesRelative[2] ?: context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)

    init {
        // Bounds are needed because setCompoundDrawablesRelative uses the drawable's existing
        // bounds.
        clearDrawable?.setBounds(0, 0, clearDrawable.intrinsicWidth, clearDrawable.intrinsicHeight)
        onFocusChangeListener = this
        addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
        })
        updateClearIcon()
    }

    fun setOuterFocusChangeListener(listener: View.OnFocusChangeListener?) {
        outerFocusChangeListener = listener
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        updateClearIcon()
        outerFocusChangeListener?.onFocusChange(v, hasFocus)
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        // Keeps the start drawable, and clears the top and bottom drawables.
        setCompoundDrawablesRelative(compoundDrawablesRelative[0], null, if (show) clearDrawable else null, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawablesRelative[2]
        // The touch counts only when the icon is visible and the finger is lifted at or past width
        // minus totalPaddingRight, which is the area holding the icon.
        if (icon != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingRight) {
            setText("")
            // Consumes the event so the tap does not also move the cursor.
            return true
        }
        return super.onTouchEvent(event)
    }
}
