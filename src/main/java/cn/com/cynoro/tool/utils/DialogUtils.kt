/*
 * Builds and shows a two-button confirmation dialog on CommonCenterDialog, and dismisses dialogs
 * without letting errors escape. Both public showDialog overloads turn their arguments into
 * strings and forward them to the private showDialog, which sets up the dialog, shows it and
 * returns it. A button press dismisses the dialog first and then reports to an optional CallBack.
 */
package cn.com.cynoro.tool.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View

import cn.com.cynoro.tool.R
import cn.com.cynoro.tool.dialog.CommonCenterDialog

class DialogUtils {
    companion object {
        /**
         * Accepts null and swallows any exception thrown by dismiss, so it can be called on a
         * dialog that may already be gone.
         */
        fun dismissDialog(dialog: Dialog?) {
            if (dialog != null) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun showDialog(
            context: Context,
            title: Int,
            msg: Int,
            btnLeft: Int = R.string.cancel,
            rightString: Int = R.string.setting,
            rightColor: Int = R.color.tool_colorPrimary,
            callBack: CallBack? = null
        ): Dialog {
            // Resolves every text resource id with getString before delegating; rightColor stays a
            // resource id and is passed through unchanged.
            return showDialog(context, context.getString(title), context.getString(msg), context.getString(btnLeft), context.getString(rightString), rightColor, callBack)
        }

        fun showDialog(
            context: Context,
            title: String,
            msg: String,
            callBack: CallBack? = null
        ): Dialog {
            // Labels the left button with R.string.refuse and the right one with R.string.agree,
            // instead of the cancel and setting labels the other overload uses by default.
            return showDialog(context, title, msg, context.getString(R.string.refuse), context.getString(R.string.agree), callback = callBack)
        }

        /**
         *@function:显示dialog
         */
        private fun showDialog(
            context: Context,
            title: String,
            msg: String,
            leftString: String,
            rightString: String = context.getString(R.string.setting),
            rightColor: Int = R.color.tool_colorPrimary,
            callback: CallBack? = null
        ): Dialog {
            val dialog = CommonCenterDialog(context)
            // Back presses and outside touches cannot close the dialog, so apart from dismissing
            // it in code, only the two buttons close it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setDialogTitle(title)
                .setMessage(msg)
                .setMesGravity(Gravity.CENTER)
                .setRightTextColor(rightColor)
                .setLeftBtn(leftString, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        // Dismisses before running the callback, so a callback that opens another
                        // screen or dialog starts with this one already closed.
                        dialog.dismiss()
                        callback?.leftClick()
                    }

                })
                .setRightBtn(rightString, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        dialog.dismiss()
                        callback?.rightClick()
                    }

                })
            dialog.show()
            return dialog
        }


        /**
         * Both methods have empty default bodies, so an implementation overrides only the button
         * it needs.
         */
        interface CallBack {
            fun leftClick() {}
            fun rightClick() {}
        }

    }
}
