/*
 * Dialog button handler whose only effect is closing the dialog it was clicked in.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.app.Dialog
import android.view.View

import cn.com.cynoro.tool.dialog.CommonCenterDialog

class DismissDialogClickListener internal constructor() : CommonCenterDialog.OnDialogBtnClickListener {
	override fun onBtnClick(dialog: Dialog, v: View?) {
		dialog.dismiss()
	}
}
