/*
 * Nests Headers inside Parameter inside the bean, with type defaulting to sub and async to true.
 */
package cn.com.cynoro.iot.entity

class SocketDataBean(
    var id: String?,
    var parameter: Parameter?,
    var topic: String?,
    var type: String? = "sub"
){
    class Parameter (
        var deviceId: String?,
        var headers: Headers?,
        var messageId: String,
        var timestamp: String
    ){
        class Headers (
            var async: Boolean? = true
        )
    }

}
