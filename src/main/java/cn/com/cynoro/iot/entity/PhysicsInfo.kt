/*
 * Pairs a required meta string with an optional deviceInfo in a data class compared by value.
 */
package cn.com.cynoro.iot.entity

data class PhysicsInfo(
    val meta: String,
    val deviceInfo: String?,
)
