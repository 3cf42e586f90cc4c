/*
 * Event value pairing a mac string with an integer online status.
 */
package cn.com.cynoro.ui.rn.event

data class DeviceConnectStatusChangedEvent(var mac:String,var online:Int)
