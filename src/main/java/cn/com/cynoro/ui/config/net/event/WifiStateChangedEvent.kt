/*
 * Carries one Int state value, read-only after construction, unlike the field-less
 * WifiChangedEvent.
 */
package cn.com.cynoro.ui.config.net.event

class WifiStateChangedEvent(val state: Int)
