/*
 * Holds no data, so receivers can tell it apart from other objects only by its type.
 */
package cn.com.cynoro.ui.config.net.event

class WifiChangedEvent
