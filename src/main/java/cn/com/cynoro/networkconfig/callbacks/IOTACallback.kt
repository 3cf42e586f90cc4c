/*
 * Optional callbacks for one BLE device, each keyed by its MAC address, covering connection, MTU,
 * notifications and firmware upgrade events.
 */
package cn.com.cynoro.networkconfig.callbacks

import java.util.UUID

/**
 * Every method has an empty default body, so an implementer overrides only the events it needs.
 */
interface IOTACallback {

    fun firmwareUpdateResult(mac: String, isUpdateComplete: Boolean) {}

    fun resultVersion(mac: String, version: String) {}

    fun firmwareNotSupported(mac: String) {}

    fun setAllowUpgrade(mac: String, isAllowUpgrade: Boolean) {}

    fun setOTAProgress(mac: String, progress: Int, isComplete: Boolean) {}

    fun onConnect(mac: String) {}

    fun onBleConnectFailed(mac: String) {}

    fun onDisconnected(mac: String, isManualDisconnect: Boolean) {}

    fun onCurrentDevice(mac: String, isConnectedSuccess: Boolean) {}

    fun onMTUResultSuccess(mac: String, code: Int) {}

    fun onNotify(mac: String, service: UUID, character: UUID, value: ByteArray) {}

}
