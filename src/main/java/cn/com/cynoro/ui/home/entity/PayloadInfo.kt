/*
 * Wraps an optional PayloadDTO with request id, topic and type, all defaulting to null.
 */
package cn.com.cynoro.ui.home.entity

data class PayloadInfo(
    val payload: PayloadDTO? = null,
    val requestId: String? = null,
    val topic: String? = null,
    val type: String? = null
)
