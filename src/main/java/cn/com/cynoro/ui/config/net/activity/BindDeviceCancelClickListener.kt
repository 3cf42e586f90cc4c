/*
 * Asks the user to confirm before leaving the bind-progress screen. Each click builds a centered
 * dialog whose left button only dismisses it and whose right button dismisses it and finishes the
 * activity.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Dialog
import android.view.View

import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.ui.config.net.R

class BindDeviceCancelClickListener(activity: BindDeviceProgressActivity) :
    View.OnClickListener {
    var activity: BindDeviceProgressActivity? = activity
    override fun onClick(v: View?) {
        // A new dialog is built on every click, and its title is set empty so that only the
        // confirmation message is shown.
        CommonCenterDialog(activity!!)
            .setDialogTitle("")
            .setMessage(R.string.bind_device_cancel_confirm)
            .setLeftBtn(
                R.string.cancel,
                object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, v: View?) {
                        dialog.dismiss()
                    }
                })
            .setRightBtn(
                R.string.confirm,
                object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, v: View?) {
                        dialog.dismiss()
                        // The dialog is dismissed before the activity finishes, so it is not left
                        // attached to a closing window.
                        activity!!.finish()
                    }
                },
                false
            )
            .show()
    }
}
