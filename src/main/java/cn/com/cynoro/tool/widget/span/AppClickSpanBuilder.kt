/*
 * Gives Spanner a new AppClickableSpan, built from the stored context and listener, each time
 * build is called.
 */
package cn.com.cynoro.tool.widget.span

import android.content.Context
import android.view.View
import lt.neworld.spanner.SpanBuilder

/** Spanner 的可点击文字样式 */
class AppClickSpanBuilder(private val context: Context, private val listener: View.OnClickListener) : SpanBuilder {
    override fun build(): Any = AppClickableSpan(context, listener)
}
