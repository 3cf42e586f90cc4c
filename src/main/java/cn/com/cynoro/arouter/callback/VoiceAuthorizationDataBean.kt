/*
 * Wraps a nullable VoiceAuthorizationBean together with a nullable type string.
 */
package cn.com.cynoro.arouter.callback

data class VoiceAuthorizationDataBean(
    var data: VoiceAuthorizationBean?,
    var type: String?
)
