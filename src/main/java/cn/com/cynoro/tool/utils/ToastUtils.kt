/*
 * Shows Android toasts that are plain, centred on screen, or built from a custom layout whose text
 * carries a top icon chosen by an icon-type constant. Resource-id overloads resolve the string
 * with the context and delegate to the text overloads. The icon path funnels through the single
 * four-argument showIconMsg, which inflates the layout, picks the drawable and shows a centred
 * toast. No state is kept between calls, and each call builds a new Toast.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import cn.com.cynoro.tool.R

/**
 * 提供几种常用的Toast显示
 */
class ToastUtils {

    companion object {

        /**
         * Restricts an Int parameter to the four ICON_TYPE constants so lint can flag other
         * values; SOURCE retention keeps the annotation out of the compiled classes.
         */
        @IntDef(
            ICON_TYPE_NONE,
            ICON_TYPE_SUCCESS,
            ICON_TYPE_FAIL,
            ICON_TYPE_INFO
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class IconType

        const val ICON_TYPE_NONE = 0
        const val ICON_TYPE_SUCCESS = 1
        const val ICON_TYPE_FAIL = 2
        const val ICON_TYPE_INFO = 3

        /**
         * 短时间显示Toast
         *
         * @param text 显示信息
         */
        fun showShort(context: Context, text: CharSequence) {
            val toast = Toast.makeText(context, null, Toast.LENGTH_SHORT)
            toast.setText(text)
            toast.show()
        }

        /**
         * 居中长时间显示Toast
         *
         * @param text 显示信息
         */
        fun showCenterLong(context: Context, text: CharSequence) {
            val toast = Toast.makeText(context, null, Toast.LENGTH_LONG)
            toast.setText(text)
            // Gravity.CENTER with zero offsets places the toast in the middle of the screen rather
            // than at the default bottom position.
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        /**
         * 居中显示Toast
         *
         * @param textId 字符串资源id
         */
        fun showCenterShort(context: Context, textId: Int) {
            showCenterShort(context, context.getString(textId))
        }

        /**
         * 居中显示Toast
         *
         * @param text 显示信息
         */
        fun showCenterShort(context: Context, text: CharSequence) {
            val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        /**
         * 短时间显示Toast
         *
         * @param textId 资源id
         */
        fun showShort(context: Context, textId: Int) {
            showShort(context, context.getString(textId))
        }

        /**
         * 长时间显示Toast
         *
         * @param textId 资源id
         */
        fun showLong(context: Context, textId: Int) {
            // Unlike the other resource overloads, this passes the id straight to Toast.makeText,
            // which looks up the string itself.
            Toast.makeText(context, textId, Toast.LENGTH_LONG).show()
        }

        fun showIconMsg(context: Context, @IconType iconType: Int, @StringRes strRes: Int) {
            showIconMsg(context, iconType, context.getString(strRes))
        }

        fun showIconMsg(context: Context?, @IconType iconType: Int, msg: String?) {
            showIconMsg(context, iconType, msg, Toast.LENGTH_SHORT)
        }

        fun showIconMsg(context: Context?, @IconType iconType: Int, msg: String?, duration: Int) {
            val layout =
                LayoutInflater.from(context).inflate(R.layout.tool_layout_icon_toast, null)
            val tv = layout.findViewById<TextView>(R.id.tv_icon_toast)
            tv.text = msg
            // The relative-drawable call takes start, top, end and bottom in that order, so each
            // icon sits above the text. ICON_TYPE_NONE clears all four, and a value outside the
            // four constants matches no branch, leaving whatever drawables the layout defines.
            when (iconType) {
                ICON_TYPE_NONE -> tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                ICON_TYPE_SUCCESS -> tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.mipmap.tool_ic_netconfig_feedback_success,
                    0,
                    0
                )
                ICON_TYPE_FAIL -> tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    android.R.drawable.ic_dialog_alert,
                    0,
                    0
                )
                ICON_TYPE_INFO -> tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    android.R.drawable.ic_dialog_info,
                    0,
                    0
                )
            }
            // A bare Toast with the inflated layout as its view replaces the standard text toast,
            // and the caller's duration is applied unchanged.
            val toast = Toast(context)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.duration = duration
            toast.view = layout
            toast.show()
        }
    }
}
