/*
 * Drives one BLE peripheral at a time through scanning, connecting, notification setup, MTU
 * negotiation and writes. scanLeDevice forwards results to the scan callback. startConnect opens a
 * GATT connection whose callbacks run in a chain: discoverServices, enabling notify or indicate on
 * the read characteristic, requestMtu, and finally onBluetoothPairingSuccess. The public methods
 * and the GATT callbacks share mGatt, mWriteCharacteristic and mConnected, and startSend writes
 * only when all three are set. Incoming notifications go to the write callback's onNotifyData.
 */
package cn.com.cynoro.bluetooth.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.util.Log
import cn.com.cynoro.tool.utils.HexUtils

/**
 * 基于系统 BluetoothLeScanner / BluetoothGatt 的蓝牙客户端：扫描、连接、开启通知、协商 mtu、写数据
 */
@SuppressLint("MissingPermission")
class BluetoothClientManager(context: Context, private val settings: BleParameterSettings) {

    companion object {
        private const val TAG = "BluetoothClientManager"
        private const val REQUEST_MTU = 131
    }

    /**
     * Uses the application context, so the long-lived GATT connection does not hold on to the
     * caller's Activity.
     */
    private val mContext = context.applicationContext
    /**
     * The cast is nullable. Without the system service, isBluetoothEnabled returns false and
     * scanning does nothing.
     */
    private val mBluetoothManager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
    private var mGatt: BluetoothGatt? = null
    private var mWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mConnected = false
    private var mScanning = false

    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            settings.bleScanCallback?.onScanResult(callbackType, result)
        }

        // Batch reports arrive only when reportDelayMillis is above zero. Each result is forwarded
        // on its own, tagged CALLBACK_TYPE_ALL_MATCHES.
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { settings.bleScanCallback?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e(TAG, "scan failed: $errorCode")
            // Clearing the flag keeps the next scanLeDevice or stopScan from stopping a scan that
            // never started.
            mScanning = false
        }
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d(TAG, "onConnectionStateChange status: $status newState: $newState")
            // Only a successful connect starts service discovery. onConnect fires before discovery
            // finishes, so data cannot be sent yet.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true
                settings.bleConnectCallback?.onConnect()
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                mConnected = false
                gatt.close()
                // Only the current GATT reports failure. disconnect and startConnect clear or
                // replace mGatt first, so closing an old connection stays silent.
                if (mGatt == gatt) {
                    mGatt = null
                    settings.bleConnectCallback?.onConnectFail()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val service = settings.serviceUUID?.let { gatt.getService(it) }
            // A null serviceUUID, a missing service or a failed discovery stops the chain here. It
            // reports a discovery error and makes no MTU request.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                settings.bleConnectCallback?.onBluetoothServiceDiscoveryError()
                return
            }
            mWriteCharacteristic = settings.writeCharacteristicUUID?.let { service.getCharacteristic(it) }
            val readCharacteristic = settings.readCharacteristicUUID?.let { service.getCharacteristic(it) }
            val descriptor = readCharacteristic?.let { c -> settings.descriptorUUID?.let { c.getDescriptor(it) } }
            // Without a read characteristic and its descriptor there is nothing to subscribe to,
            // so the chain goes straight to the MTU request.
            if (readCharacteristic == null || descriptor == null) {
                requestMtu(gatt)
                return
            }
            gatt.setCharacteristicNotification(readCharacteristic, true)
            // Indication is chosen when the characteristic supports it; otherwise notification is
            // used.
            val value = if (readCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            // From API 33, writeDescriptor returns a status code; earlier versions return a
            // boolean. In both cases, started tells whether the write was queued.
            val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
            } else {
                @Suppress("DEPRECATION")
                descriptor.value = value
                @Suppress("DEPRECATION")
                gatt.writeDescriptor(descriptor)
            }
            // If the write never started, onDescriptorWrite won't arrive, so the MTU request is
            // made here to keep the chain going.
            if (!started) {
                requestMtu(gatt)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Runs whatever the write status, so a failed subscription still goes on to MTU
            // negotiation.
            requestMtu(gatt)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            settings.bleConnectCallback?.onMtuChanged(gatt, mtu, status)
            // Readiness is reported after any MTU result, successful or not.
            settings.bleConnectCallback?.onBluetoothPairingSuccess()
        }

        // Before API 33, notifications arrive through this overload, which reads the value from
        // the characteristic; a null value is dropped. From API 33 the overload below receives the
        // value directly.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            characteristic.value?.let { settings.bleWriteCallback?.onNotifyData(it) }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            settings.bleWriteCallback?.onNotifyData(value)
        }
    }

    private fun requestMtu(gatt: BluetoothGatt) {
        // requestMtu returns false when the request cannot be sent. No onMtuChanged follows, so
        // readiness is reported right away.
        if (!gatt.requestMtu(REQUEST_MTU)) {
            settings.bleConnectCallback?.onBluetoothPairingSuccess()
        }
    }

    fun isBluetoothEnabled(): Boolean = mBluetoothManager?.adapter?.isEnabled == true

    fun scanLeDevice() {
        val scanner = mBluetoothManager?.adapter?.bluetoothLeScanner
        if (scanner == null || !isBluetoothEnabled()) {
            Log.e(TAG, "bluetooth not available")
            return
        }
        // An active scan is stopped first, so the same callback is not registered twice.
        if (mScanning) {
            scanner.stopScan(mScanCallback)
        }
        val scanSettings = ScanSettings.Builder()
            .setScanMode(settings.scanMode)
            .setReportDelay(settings.reportDelayMillis)
            .build()
        scanner.startScan(settings.scanFilter, scanSettings, mScanCallback)
        mScanning = true
    }

    fun stopScan() {
        if (!mScanning) return
        // The flag is cleared before the call, so the state reads as stopped even if stopScan
        // throws.
        mScanning = false
        try {
            mBluetoothManager?.adapter?.bluetoothLeScanner?.stopScan(mScanCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startConnect(device: BluetoothDevice) {
        // Keeps a single GATT connection: the previous one is closed before the new connectGatt,
        // which uses autoConnect false and LE transport.
        disconnect()
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun disconnect() {
        val gatt = mGatt ?: return
        // mGatt is cleared before disconnecting. If a state callback still arrives, it sees a
        // stale GATT and does not call onConnectFail.
        mGatt = null
        mConnected = false
        mWriteCharacteristic = null
        try {
            gatt.disconnect()
            gatt.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 写数据
     * @param hexData 十六进制字符串
     */
    fun startSend(hexData: String) {
        val gatt = mGatt
        val characteristic = mWriteCharacteristic
        // mConnected turns true at link-up, but the write characteristic is set only after
        // discovery. Writes in between are logged and dropped.
        if (gatt == null || characteristic == null || !mConnected) {
            Log.e(TAG, "not connected, drop: $hexData")
            return
        }
        val bytes = HexUtils.hex2Bytes(hexData)
        // Characteristics with the write property get acknowledged writes; others fall back to
        // write without response.
        val writeType = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0)
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, bytes, writeType)
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = bytes
            characteristic.writeType = writeType
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(characteristic)
        }
    }
}
