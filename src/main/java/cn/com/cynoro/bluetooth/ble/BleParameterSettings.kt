/*
 * Holds the BLE scan settings, GATT UUIDs and callbacks that BluetoothClientManager reads, filled
 * in through Builder. Each property is copied from the builder once, at construction, so later
 * builder changes don't affect an instance already built.
 */
package cn.com.cynoro.bluetooth.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import cn.com.cynoro.bluetooth.ble.callbacks.BleConnectCallback
import cn.com.cynoro.bluetooth.ble.callbacks.BleScanCallback
import cn.com.cynoro.bluetooth.ble.callbacks.BleSendCallback
import java.util.UUID

/**
 * 蓝牙扫描、连接、收发的参数
 */
class BleParameterSettings private constructor(builder: Builder) {
    /**
     * Callbacks may stay null. The manager calls them with ?., so a missing one is simply skipped.
     */
    val bleScanCallback: BleScanCallback? = builder.bleScanCallback
    val bleWriteCallback: BleSendCallback? = builder.bleWriteCallback
    val bleConnectCallback: BleConnectCallback? = builder.bleConnectCallback
    /**
     * A delay of 0 asks for each scan result as it arrives. A larger value makes the system batch
     * results, which the manager then unpacks one by one.
     */
    val reportDelayMillis: Long = builder.reportDelayMillis
    val scanMode: Int = builder.scanMode
    val scanFilter: List<ScanFilter>? = builder.scanFilter
    /**
     * A null serviceUUID makes service discovery report an error. Null read or descriptor UUIDs
     * skip the notification step.
     */
    val serviceUUID: UUID? = builder.serviceUUID
    val writeCharacteristicUUID: UUID? = builder.writeCharacteristicUUID
    val readCharacteristicUUID: UUID? = builder.readCharacteristicUUID
    val descriptorUUID: UUID? = builder.descriptorUUID

    /**
     * Setters return the builder through apply, so calls can be chained. The fields are internal,
     * so other modules can set them only through these methods.
     */
    class Builder {
        internal var bleScanCallback: BleScanCallback? = null
        internal var bleWriteCallback: BleSendCallback? = null
        internal var bleConnectCallback: BleConnectCallback? = null
        internal var reportDelayMillis = 0L
        /**
         * Scanning uses low-power mode unless setScanMode overrides it.
         */
        internal var scanMode = ScanSettings.SCAN_MODE_LOW_POWER
        internal var scanFilter: List<ScanFilter>? = null
        internal var serviceUUID: UUID? = null
        internal var writeCharacteristicUUID: UUID? = null
        internal var readCharacteristicUUID: UUID? = null
        internal var descriptorUUID: UUID? = null

        fun setBleScanCallback(callback: BleScanCallback?) = apply { bleScanCallback = callback }
        fun setBleWriteCallback(callback: BleSendCallback?) = apply { bleWriteCallback = callback }
        fun setBleConnectCallback(callback: BleConnectCallback?) = apply { bleConnectCallback = callback }
        fun setReportDelayMillis(delay: Long) = apply { reportDelayMillis = delay }
        fun setScanMode(mode: Int) = apply { scanMode = mode }
        fun setScanFilter(filters: List<ScanFilter>?) = apply { scanFilter = filters }
        fun setServiceUUID(uuid: UUID?) = apply { serviceUUID = uuid }
        fun setWriteCharacteristicUUID(uuid: UUID?) = apply { writeCharacteristicUUID = uuid }
        fun setReadCharacteristicUUID(uuid: UUID?) = apply { readCharacteristicUUID = uuid }
        fun setDescriptorUUID(uuid: UUID?) = apply { descriptorUUID = uuid }
        fun build() = BleParameterSettings(this)
    }
}
