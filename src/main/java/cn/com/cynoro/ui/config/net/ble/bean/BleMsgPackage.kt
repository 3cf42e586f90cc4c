/*
 * Pairs a message string, hexStr, with a one-byte message id.
 */
package cn.com.cynoro.ui.config.net.ble.bean

class BleMsgPackage(var hexStr: String, var msgId: Byte)
