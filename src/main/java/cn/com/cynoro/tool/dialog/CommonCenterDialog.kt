/*
 * Builds a centered dialog on top of CommonDialog from a fixed layout, at a width of 300dp
 * converted to pixels, with a title, a message, an optional custom message layout and up to two
 * buttons. Each setter looks up its view by id on every call and returns the dialog, so callers
 * chain the setters and then call show, as showNotiDialog does. Button clicks go to an
 * OnDialogBtnClickListener that receives this dialog and the clicked view. Nothing here dismisses
 * the dialog on a click, so listeners must do it.
 */
package cn.com.cynoro.tool.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import cn.com.cynoro.tool.R
import cn.com.cynoro.tool.utils.DensityUtils

/**
 * 通用的属于屏幕中央的 Dialog ，显示 messageText ，如果需要其他内容，可传入 ViewStub 的 customMsgLayoutId
 */
open class CommonCenterDialog(context: Context) : CommonDialog(context, R.layout.tool_dialog_common_center, width = DensityUtils.dp2px(300f)) {

    /**
     * With a null id nothing happens and the stub stays uninflated. Otherwise the stub's layout
     * resource is set first, because inflate uses whatever resource is set at that moment, and
     * inflating swaps the stub for the new view in the hierarchy.
     */
    fun setCommonCenterDialogMsgStub(customMsgLayoutId: Int?) {
        customMsgLayoutId?.let {
            //如果需要其他内容，使用 stub
            findViewById<ViewStub>(R.id.common_center_dialog_msg_stub).layoutResource = it

            findViewById<ViewStub>(R.id.common_center_dialog_msg_stub).inflate()
        }
    }

    fun setDialogTitle(titleResId: Int): CommonCenterDialog {
        val text: String = context.getString(titleResId)
        return setDialogTitle(text)
    }

    /**
     * An empty string hides the title with GONE, so it takes no space. Any other text shows the
     * title, which also undoes an earlier hide.
     */
    fun setDialogTitle(title: String): CommonCenterDialog {
        if (TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_common_center_dialog_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_common_center_dialog_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_center_dialog_title).text = title
        }
        return this
    }

    fun setMessage(msgResId: Int): CommonCenterDialog {
        val text: String = context.getString(msgResId)
        return setMessage(text)
    }

    /**
     * Expects android.view.Gravity flags; for example, Gravity.CENTER centers the message lines.
     */
    fun setMesGravity(gravity:Int):CommonCenterDialog{
        findViewById<TextView>(R.id.tv_common_center_dialog_msg).gravity = gravity
        return this
    }

    fun setMessage(msg: String): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_msg).text = msg
        return this
    }

    fun setMessageColor(colorResId: Int): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_msg).setTextColor(ContextCompat.getColor(context, colorResId))
        return this
    }

    fun setCloseVisible(visible: Boolean): CommonCenterDialog {
        findViewById<ImageView>(R.id.iv_common_center_dialog_close).visibility =
            if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        return this
    }

    /**
     * Shows or hides the divider and the button row together, so a dialog without buttons leaves
     * no stray divider line.
     */
    fun setBtnLayoutVisible(visible: Boolean): CommonCenterDialog {
        findViewById<View>(R.id.common_center_dialog_btn_layout_divider).visibility =
            if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<LinearLayout>(R.id.common_center_dialog_btn_layout).visibility =
            if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        return this
    }

    /**
     * Routes the standard Dialog.setTitle into the custom title view as well. A null title becomes
     * an empty string and therefore hides that view.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        setDialogTitle(title?.toString() ?: "")
    }

    fun setLeftBtn(
        textResId: Int,
        clickListener: OnDialogBtnClickListener
    ): CommonCenterDialog {
        val text: String = context.getString(textResId)
        return setLeftBtn(text, clickListener)
    }

    /**
     * The click lambda passes this dialog as the first argument, so a listener can dismiss it.
     */
    fun setLeftBtn(text: String, clickListener: OnDialogBtnClickListener): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_left).text = text
        findViewById<TextView>(R.id.tv_common_center_dialog_left).setOnClickListener { view ->
            clickListener.onBtnClick(this@CommonCenterDialog, view)
        }
        return this
    }

    fun setRightBtn(
        @StringRes
        textResId: Int,
        clickListener: OnDialogBtnClickListener,
        bold: Boolean? = true
    ): CommonCenterDialog {
        val text: String = context.getString(textResId)
        return setRightBtn(text, clickListener, bold)
    }

    /**
     * bold is acted on only when it is exactly false; true or null keep the label's current
     * typeface. An empty text hides the right button and gives the left button the single-button
     * background. Any other text shows the right button and gives the left button its paired
     * background. The listener is attached in both cases.
     */
    fun setRightBtn(
        text: String,
        clickListener: OnDialogBtnClickListener,
        bold: Boolean? = true
    ): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_right).text = text
        findViewById<TextView>(R.id.tv_common_center_dialog_right).setOnClickListener { view ->
            clickListener.onBtnClick(this@CommonCenterDialog, view)
        }
        //只有 rightBtn 有文字时，设置 left 按钮的背景图
        if (!TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.tv_common_center_dialog_left)
                .setBackgroundResource(R.drawable.tool_bg_common_center_dialog_left)
            findViewById<TextView>(R.id.tv_common_center_dialog_right).visibility = View.VISIBLE
            if (bold == false) {
                // Typeface.create derives a normal-style face from the current typeface, which
                // drops bold while keeping the font family. invalidate then asks for a redraw with
                // the new face.
                findViewById<TextView>(R.id.tv_common_center_dialog_right).setTypeface(
                    Typeface.create(findViewById<TextView>(R.id.tv_common_center_dialog_right).typeface, Typeface.NORMAL), Typeface.NORMAL,
                )
                findViewById<TextView>(R.id.tv_common_center_dialog_right).invalidate()
            }
        } else {
            findViewById<TextView>(R.id.tv_common_center_dialog_left)
                .setBackgroundResource(R.drawable.tool_bg_common_center_dialog_single)
            findViewById<TextView>(R.id.tv_common_center_dialog_right).visibility = View.GONE
        }
        return this
    }

    fun setLeftTextColor(@ColorRes colorResId: Int): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_left).setTextColor(ContextCompat.getColor(context, colorResId))
        return this
    }

    /**
     * Only toggles visibility. Unlike setRightBtn, it leaves the buttons' backgrounds as they are.
     */
    fun setLeftTextVisibility(isVisibility: Boolean): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_left).visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }

    fun setRightVisibility(isVisibility: Boolean): CommonCenterDialog{
        findViewById<TextView>(R.id.tv_common_center_dialog_right).visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }

    fun setRightTextColor(@ColorRes colorResId: Int): CommonCenterDialog {
        findViewById<TextView>(R.id.tv_common_center_dialog_right).setTextColor(ContextCompat.getColor(context, colorResId))
        return this
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda instead of an object
     * expression.
     */
    fun interface OnDialogBtnClickListener{
        fun onBtnClick(dialog: Dialog, view: View?)
    }
}
