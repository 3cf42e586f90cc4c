/*
 * An AutoScrollTextView subclass whose makeTextView supplies each scrolling MarqueeTextView with
 * the textColorThirdly color, 14dp text and centered wrap-content layout params.
 */
package cn.com.cynoro.ui.config.net.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cn.com.cynoro.ui.config.net.R

import com.haohaohu.autoscrolltextview.AutoScrollTextView
import com.haohaohu.autoscrolltextview.MarqueeTextView

class BindDeviceDescScrollTextView : AutoScrollTextView {
    /**
     * Builds a new MarqueeTextView on every call, and the size is given in dip units so it follows
     * screen density, not the user's font scale.
     */
    override fun makeTextView(): MarqueeTextView? {
        val textView = MarqueeTextView(context)
        textView.setTextColor(ContextCompat.getColor(context, R.color.textColorThirdly))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)


        textView.layoutParams = layoutParams

        return textView
    }


    /**
     * Only this two-argument constructor exists, so the view can be inflated from XML but offers
     * no default-style variant.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
}
