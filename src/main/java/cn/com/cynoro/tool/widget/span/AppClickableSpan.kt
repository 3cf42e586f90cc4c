/*
 * Draws a clickable text span in the app's link colour and passes taps on to the given listener,
 * after clearing the TextView's tap highlight.
 */
package cn.com.cynoro.tool.widget.span

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.cynoro.tool.R

/**
 *@desc 默认的样式
 */
class AppClickableSpan(private val context: Context, private val listener: View.OnClickListener) : ClickableSpan() {


    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This runs after the superclass styling, so the link colour replaces the colour set
        // there, while the superclass underline stays.
        ds.color = ContextCompat.getColor(context, R.color.tool_textColorLink)
    }

    /**
     * The highlight is cleared only when the widget is a TextView; any other view goes straight to
     * the listener.
     */
    override fun onClick(widget: View) {
        (widget as? TextView)?.highlightColor = Color.TRANSPARENT
        listener.onClick(widget)
    }
}
