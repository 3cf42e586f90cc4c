/*
 * Reacts to BLE scan and connection events for the auto-find fragment. New scan results are
 * filtered by address and kind into its grid adapter, image lookups start for net devices, and a
 * connect event ends the activity.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.bluetooth.le.ScanResult

import cn.com.cynoro.ui.config.net.activity.BindDeviceProgressActivity
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.entity.TagPicInfo
import cn.com.cynoro.ui.config.net.manager.BlePicFetcher
import cn.com.cynoro.ui.config.net.utils.BluetoothUtils

class AutoFindBleListener internal constructor(val fragment: AutoFindDeviceFragment) : BleConnectHelper.OnDeviceListener {
	override fun onConnect(mac: String) {
		// Without a selected device, the connect event is ignored and the activity stays open.
		if (fragment.currentDevice == null) {
			return
		}
		// The progress screen opens only when the selected device passes the connect-device check,
		// but the activity finishes either way.
		if (BluetoothUtils.isBleConnectDevice(fragment.currentDevice!!)) {
			BindDeviceProgressActivity.start(
				fragment.requireContext(), DeviceConfigWay.BlueToothConfig.way,
				true
			)
		}
		fragment.requireActivity().finish()
	}

	override fun onBluetoothDeviceDiscovery(device: ScanResult) {
		// Skip devices that are already listed
		if (fragment.gridAdapter?.data?.any { it.device.address == device.device.address } == true) {
			return
		}
		if (BluetoothUtils.isBleConnectDevice(device)) {
			fragment.gridAdapter?.addData(device)
		}
		if (BluetoothUtils.isBleNetDevice(device)) {
			fragment.gridAdapter?.addData(device)
			// Net devices are registered with the fetcher before images are requested, and the
			// grid refreshes its pictures only when the returned map has entries.
			BlePicFetcher.addDevice(device)
			BlePicFetcher.getImages(object : BlePicFetcher.PicArchive {
				override fun onGetPicUrl(hashMap: HashMap<String, TagPicInfo>) {
					if (hashMap.isNotEmpty()) {
						fragment.gridAdapter?.updateImage(hashMap)
					}
				}
			})
		}
		// The count is read when the delayed block runs, so with 3 devices listed by then,
		// updateList receives 3.
		fragment.delay { fragment.updateList(fragment.gridAdapter?.data?.size as Int) }
	}

	override fun onFailure() {

	}
}
