/*
 * Handles the result of the location permission request. On grant it asks the system to enable
 * Bluetooth; on denial it shows a dialog that either closes the screen or sends the user to the
 * app settings.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Intent

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.ui.config.net.R

import io.reactivex.rxjava3.functions.Consumer

internal class AutoFindLocPermissionConsumer(private val fragment: AutoFindDeviceFragment) : Consumer<Boolean> {
	override fun accept(granted: Boolean) {
		invoke(granted)
	}

	fun invoke(granted: Boolean) {
		if (granted) {
			// The enable request goes through the fragment's registered launcher, so its outcome
			// arrives in that launcher's callback.
			fragment.blePermissionForResult.launch(
				Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
			)
		} else {
			// A denial that arrives after the fragment is detached is dropped, since
			// requireContext would throw.
			if (fragment.isAdded) {
				// The denied dialog is only created once
				if (fragment.showPermissionDeniedDialog == null && fragment.showPermissionDeniedDialog?.isShowing != true) {
					fragment.showPermissionDeniedDialog = DialogUtils.showDialog(
						fragment.requireContext(), R.string.take_location, R.string.request_ble_location,
						callBack = object : DialogUtils.Companion.CallBack {
							override fun leftClick() {
								super.leftClick()
								// The left button closes the screen without opening settings.
								fragment.requireActivity().finish()
							}

							override fun rightClick() {
								super.rightClick()
								fragment.showPermissionDeniedDialog?.dismiss()
								// Clearing the field lets a later denial build a fresh dialog.
								fragment.showPermissionDeniedDialog = null
								fragment.gotoAppDetailForResult(fragment.locPermission)
								fragment.requireActivity().finish()
							}
						}
					)
				} else {
					ULog.d("manul showPermissionDeniedDialog is showing")
					// When a dialog already exists, the Bluetooth enable request is launched
					// instead of a second dialog.
					fragment.blePermissionForResult.launch(
						Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
					)
				}
			}
		}
	}
}
