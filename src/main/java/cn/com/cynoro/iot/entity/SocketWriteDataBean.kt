/*
 * Parameter holds product and device ids, a required messageType and DeviceAttrStatusInfo
 * properties. Headers sits beside Parameter, and type defaults to sub and async to true.
 */
package cn.com.cynoro.iot.entity

class SocketWriteDataBean(
    var type: String? = "sub",
    var topic: String?,
    var id: String?,
    var parameter: Parameter?
){
    class Parameter(
        var productId: String?,
        var deviceId: String?,
        var properties: DeviceAttrStatusInfo?,
        var headers: Headers?,
        var messageType: String
    )
    class Headers(
        var async : Boolean? = true
    )
}
