/*
 * Device message pushed over the socket. Every field is nullable and defaults to null.
 */
package cn.com.cynoro.business.websocket

/**
 * socket 推送的设备消息
 */
data class PayloadInfo(
    val payload: PayloadDTO? = null,
    val requestId: String? = null,
    val topic: String? = null,
    val type: String? = null
) {
    /**
     * Per-device fields inside the pushed payload.
     */
    data class PayloadDTO(
        val deviceId: String? = null,
        val productId: String? = null,
        val messageType: String? = null,
        val complete: Boolean? = null,
        val powerstate: String? = null
    )
}
