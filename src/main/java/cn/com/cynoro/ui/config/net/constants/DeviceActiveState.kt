/*
 * Maps the two activation outcomes to their integer activeState values.
 */
package cn.com.cynoro.ui.config.net.constants

/** 设备激活状态 activeState（其他值表示设备尚未激活，继续轮询） */
enum class DeviceActiveState(val state: Int) {
    BoundSuccess(1),
    BoundFailed(2)
}
