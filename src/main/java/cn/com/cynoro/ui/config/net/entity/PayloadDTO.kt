/*
 * Immutable message payload whose fields all default to null, allowing empty construction.
 */
package cn.com.cynoro.ui.config.net.entity

data class PayloadDTO(
    val deviceId: String? = null, val productId: String? = null,
    val messageType: String? = null, val complete: Boolean? = null,
    val powerstate: String? = null
)
