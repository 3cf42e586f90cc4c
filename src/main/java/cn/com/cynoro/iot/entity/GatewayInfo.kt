/*
 * Immutable gateway record of nullable identifiers; only powerState has a default of null, and its
 * type Any accepts any value.
 */
package cn.com.cynoro.iot.entity

data class GatewayInfo(val parentDeviceId: String?, val parentProductId: String?,val deviceId: String?, val deviceName: String?,  val productId:String?, val deviceListId: String?, val deviceListType: String?, val powerState: Any? = null)
