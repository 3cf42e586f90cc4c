/*
 * Carries one Int BLE state value, which is read-only once the event is built.
 */
package cn.com.cynoro.ui.config.net.event

class BleStateChangedEvent(val state: Int)
