/*
 * Four optional payload fields, all defaulting to null, so an empty construction is valid.
 */
package cn.com.cynoro.ui.home.entity

data class PayloadDTO(
    val deviceId: String? = null,
    val messageType: String? = null,
    val complete: Boolean? = null,
    val powerstate: String? = null
)
