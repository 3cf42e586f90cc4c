/*
 * Mutable holder for a voice authorization result; every field is nullable.
 */
package cn.com.cynoro.arouter.callback

data class VoiceAuthorizationResult(
    var error: String?,
    var error_description: String?,
    var state: String?
)
