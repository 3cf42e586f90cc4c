/*
 * Carries a nullable tab type that defaults to zero when omitted.
 */
package cn.com.cynoro.ui.home.events

/**
 * Describe: 设备配置信息发生变化
 */
class DeviceInfoChangedEvent {
    var tabType: Int?
    constructor(tabType: Int? = 0) {
        this.tabType = tabType
    }
}
