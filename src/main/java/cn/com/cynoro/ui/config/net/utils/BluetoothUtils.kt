/*
 * Static helpers that check whether Bluetooth is on and classify BLE scan results by the
 * manufacturer-specific data in their advertisement record. The two classifiers parse the raw scan
 * record with ScanRecordUtil and differ only in the manufacturer ID they look for.
 */
package cn.com.cynoro.ui.config.net.utils

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import cn.com.cynoro.networkconfig.utils.ScanRecordUtil

class BluetoothUtils {
    companion object {
        /**
         * 判断是否打开蓝牙
         */
        fun isBluetoothEnabled(context: Context): Boolean {
            val mBluetoothManager =
                context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val mBluetoothAdapter = mBluetoothManager.adapter
            return mBluetoothAdapter.isEnabled
        }

        /**
         *是否是ble配网设备
         */
        fun isBleConnectDevice(device: ScanResult): Boolean {
            val obj = ScanRecordUtil.parseFromBytes(device.scanRecord?.bytes)
            // Any exception while reading the parsed record is printed and counted as no match, so
            // the method returns false instead of crashing.
            try {
                if (obj.getManufacturerSpecificData(
                        0x584a
                    ) != null
                ) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         *是否是ble直连网络设备
         */
        fun isBleNetDevice(device: ScanResult): Boolean {
            val obj = ScanRecordUtil.parseFromBytes(device.scanRecord?.bytes)
            try {
                // One scan result passes both this check and isBleConnectDevice if its record
                // carries both manufacturer IDs.
                if (obj.getManufacturerSpecificData(0x6a78) != null) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }
}
