/*
 * Wraps one string payload, set at construction and mutable afterwards.
 */
package cn.com.cynoro.iot.event

class SocketDataEvent {
    var data:String
    constructor(data:String ) {
        this.data = data
    }
}
