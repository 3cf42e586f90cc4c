/*
 * Wraps a single nullable Boolean, held under the capitalized property name Message.
 */
package cn.com.cynoro.iot.entity

class RedPoint(
    var Message: Boolean?
)
