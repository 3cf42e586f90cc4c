/*
 * Receives scan results one at a time, including results from batched reports.
 */
package cn.com.cynoro.bluetooth.ble.callbacks

import android.bluetooth.le.ScanResult

/** 蓝牙扫描回调 */
interface BleScanCallback {
    fun onScanResult(callbackType: Int, result: ScanResult)
}
