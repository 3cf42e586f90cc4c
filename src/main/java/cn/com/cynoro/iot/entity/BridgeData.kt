/*
 * Wraps one optional GatewayInfo, which is null when the argument is omitted.
 */
package cn.com.cynoro.iot.entity

data class BridgeData(
    val gatewayInfo: GatewayInfo? = null
)
