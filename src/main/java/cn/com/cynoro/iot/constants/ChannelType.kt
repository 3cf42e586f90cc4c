/*
 * Release channels, each carrying an integer code read through type.
 */
package cn.com.cynoro.iot.constants

/** 应用发布渠道 */
enum class ChannelType(val type: Int) {
    Official(0),
    GooglePlay(2)
}
