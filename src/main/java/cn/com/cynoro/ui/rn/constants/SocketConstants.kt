/*
 * Key and value strings used in socket messages, including sub and unsub and the properties,
 * productId and deviceId fields.
 */
package cn.com.cynoro.ui.rn.constants

class SocketConstants {
    companion object {
        const val TYPE: String = "type"
        const val ID: String = "id"
        const val SUB: String = "sub"
        const val UNSUB: String = "unsub"
        const val PROPERTIES: String = "properties"
        const val PRODUCTID: String = "productId"
        const val DEVICEID: String = "deviceId"
    }
}
