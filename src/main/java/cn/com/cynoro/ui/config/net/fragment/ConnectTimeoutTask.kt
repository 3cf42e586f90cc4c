/*
 * Runs when a BLE connection attempt takes too long. It disconnects the current device, hides the
 * loading dialog, shows a toast and stops the fragment's timer.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.widget.FrameLayout

import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper

import java.util.TimerTask

class ConnectTimeoutTask(private val fragment: AutoFindDeviceFragment) : TimerTask() {
	override fun run() {
		fragment.currentDevice?.device?.address?.let { BleConnectHelper.disConnectDevice(it) }
		DialogHelper.dismissLoadingDialog()
		// TimerTask runs on the timer's own thread, so the toast is posted through a view to reach
		// the main thread.
		fragment.view!!.findViewById<FrameLayout>(R.id.fr_no_found)
			.post { ToastUtils.showCenterLong(fragment.requireContext(), "连接超时，请重试") }
		fragment.timer?.cancel()
	}
}
