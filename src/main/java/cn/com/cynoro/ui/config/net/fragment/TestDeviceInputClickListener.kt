/*
 * Button handler that replaces the clicked dialog with an input dialog. It then forwards the
 * entered device and product ids to the fragment's connect dialog, together with the current
 * family id.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.app.Dialog
import android.view.View

import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.dialog.TestDeviceInputDialog
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager

class TestDeviceInputClickListener internal constructor(private val fragment: AutoFindDeviceFragment) : CommonCenterDialog.OnDialogBtnClickListener {
	override fun onBtnClick(dialog: Dialog, v: View?) {
		dialog.dismiss()
		val inputDialog = TestDeviceInputDialog(
			fragment.requireContext()
		)
		// The input layout is placed in the message area before the dialog is shown.
		inputDialog.setCommonCenterDialogMsgStub(R.layout.confignet_dialog_test_device_input)
		inputDialog.setInputListener(object : TestDeviceInputDialog.OnDeviceInputFinishListener {
			override fun onDeviceInputFinish(deviceId: String, productId: String) {
				fragment.showConnectDialog(
					deviceId,
					ConfigNetDataManager.getInstance().getFamilyInfo(fragment.requireContext())?.id ?: "",
					productId
				)
			}
		})
		inputDialog.show()
	}
}
