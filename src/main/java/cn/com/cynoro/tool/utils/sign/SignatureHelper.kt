/*
 * Builds request signatures. sign sorts params by key, joins them as key=value pairs with &, and
 * appends a random hex id, the millisecond timestamp, the version, the client id and the security
 * id. It returns the lowercase hex MD5 together with the values to send alongside it.
 */
package cn.com.cynoro.tool.utils.sign

import cn.com.cynoro.tool.utils.ConfigUtil
import java.security.MessageDigest
import java.util.UUID

class SignResult(val random: String, val version: String, val timestamp: String, val uid: String, val sig: String)

/**
 * 接口签名：参数按键排序拼接，加随机数、时间戳和 securityId 后取 md5
 */
object SignatureHelper {

    @JvmStatic
    fun sign(params: Map<String, Any?>, version: String): SignResult {
        val random = UUID.randomUUID().toString().replace("-", "")
        val timestamp = System.currentTimeMillis().toString()
        val uid = ConfigUtil.getClientId()
        // A null value becomes empty. For example, b=2 and a=null give "a=&b=2".
        val content = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        val sig = md5Encode(content + random + timestamp + version + uid + ConfigUtil.getSecurityId())
        return SignResult(random, version, timestamp, uid, sig)
    }

    @JvmStatic
    fun md5Encode(content: String): String =
        MessageDigest.getInstance("MD5").digest(content.toByteArray()).joinToString("") { "%02x".format(it) }
}
