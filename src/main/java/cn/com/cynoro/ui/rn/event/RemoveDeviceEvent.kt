/*
 * Marker event with no fields; as a plain class, its instances compare by identity.
 */
package cn.com.cynoro.ui.rn.event

class RemoveDeviceEvent
