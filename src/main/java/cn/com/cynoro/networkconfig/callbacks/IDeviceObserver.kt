/*
 * Callbacks that receive a device id or a product id as a string.
 */
package cn.com.cynoro.networkconfig.callbacks

interface IDeviceObserver {
    fun deviceReceive(deviceId: String)
    fun productReceive(productId: String)
}
