/*
 * Holds nullable product and device IDs, both mutable after construction.
 */
package cn.com.cynoro.ui.home.events

class SetDeviceInfoIdEvent(var productID: String?,var deviceID:String?) {
}
