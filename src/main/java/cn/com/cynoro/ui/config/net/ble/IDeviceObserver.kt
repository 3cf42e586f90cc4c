/*
 * Callbacks that receive a device's id and its product id as strings.
 */
package cn.com.cynoro.ui.config.net.ble

interface IDeviceObserver {
    fun deviceReceive(deviceId: String)

    fun productReceive(productId: String)
}
