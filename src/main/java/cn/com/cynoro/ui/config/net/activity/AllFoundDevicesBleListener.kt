/*
 * Handles BLE scan, connect and failure events for the device-discovery screen. Each scan result
 * must pass three checks before it is added to the screen's list: it must advertise a name, its
 * MAC must not already be listed, and it must carry manufacturer data under the id chosen by the
 * screen's network type. Connect and failure events act only while the screen's isAddingBle flag
 * is set. On success the bind-progress screen opens and this one closes; on failure the flag is
 * cleared and an error toast is shown.
 */
package cn.com.cynoro.ui.config.net.activity

import android.bluetooth.le.ScanResult
import android.text.TextUtils

import cn.com.cynoro.log.ULog
import cn.com.cynoro.networkconfig.utils.ScanRecordUtil
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.manager.BlePicFetcher
import cn.com.cynoro.ui.config.net.utils.BluetoothUtils

class AllFoundDevicesBleListener(activity: AllFoundDevicesActivity) :
    BleConnectHelper.OnDeviceListener {
    internal var activity: AllFoundDevicesActivity? = activity

    override fun onConnect(mac: String) {
        // Connect events that arrive while no add attempt is running on this screen are ignored.
        if (!activity!!.isAddingBle) {
            return
        }
        BindDeviceProgressActivity.start(
            activity!!, DeviceConfigWay.BlueToothConfig.way, true
        )
        DialogHelper.dismissLoadingDialog()
        activity!!.finish()
    }

    override fun onBluetoothDeviceDiscovery(device: ScanResult) {
        if (activity!!.isFinishing) {
            return
        }
        ULog.d("onBluetoothDeviceDiscovery() called with: device = [${device}${Thread.currentThread()}]")
        // A result without an advertised name is dropped before the list lookup and before the
        // scan record is parsed.
        if (TextUtils.isEmpty(device.scanRecord?.deviceName)) {
            return
        }
        val data = activity!!.deviceListAdapter?.data
        if (data != null) {
            // Repeated advertisements from the same device are matched by MAC address, so each
            // device gets only one row.
            val isListed =
                data.isNotEmpty() && data.asIterable().any { it.device.address == device.device.address }
            if (isListed) {
                return
            }
        }
        val scanRecord =
            ScanRecordUtil.parseFromBytes(device.scanRecord?.bytes)
        try {
            // The expected manufacturer id depends on the selected config way
            val manufacturerSpecificData =
                if (activity!!.networkType == DeviceConfigWay.BlueToothConfig.way) scanRecord.getManufacturerSpecificData(
                    0x584a
                ) else scanRecord.getManufacturerSpecificData(0x6a78)
            // A null lookup means the advertisement has no data under the expected manufacturer
            // id, so the device is only logged and never added.
            if (manufacturerSpecificData != null) {
                activity!!.deviceListAdapter?.addData(device)
                // Only devices that pass isBleNetDevice are queued for image fetching, and the
                // results come back through an archive object that wraps this listener.
                if (BluetoothUtils.isBleNetDevice(device)) {
                    BlePicFetcher.addDevice(device)
                    BlePicFetcher.getImages(AllFoundDevicesPicArchive(this))
                }
                activity!!.showBleResult()
            } else {
                ULog.d("非云岚设备，忽略！")
            }
        } catch (e: Exception) {
        }
    }

    override fun onFailure() {
        if (!activity!!.isAddingBle) {
            return
        }
        // Once the flag is cleared, later onConnect and onFailure calls return early until another
        // add attempt sets it again.
        activity!!.isAddingBle = false
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showCenterLong(activity!!, activity!!.getString(R.string.net_config_feedback_error_title))
    }
}
