/*
 * Pairs one BleLightModelAttr with that attribute's raw value bytes.
 */
package cn.com.cynoro.ui.config.net.ble.bean

import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr

class DeviceReportResult(var attr: BleLightModelAttr, var value: ByteArray) {
}
