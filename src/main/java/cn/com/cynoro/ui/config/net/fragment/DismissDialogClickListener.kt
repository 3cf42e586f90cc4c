package cn.com.cynoro.ui.config.net.fragment

import android.app.Dialog
import android.view.View

import cn.com.cynoro.tool.dialog.TestCommonCenterDialog

class DismissDialogClickListener internal constructor() : TestCommonCenterDialog.OnDialogBtnClickListener {
	override fun onBtnClick(dialog: Dialog, v: View?) {
		dialog.dismiss()
	}
}
