/*
 * Rewrites form-encoded bodies as JSON and signs each request's parameters. A FormBody becomes a
 * JSON object of its fields. For other requests the parameters are only collected: query
 * parameters for a GET, the parsed JSON body otherwise. When ApiConfig.ENABLE_API_SIGN is set, the
 * map goes to SignatureHelper.sign and five result headers are added.
 */
package cn.com.cynoro.iot.network

import android.text.TextUtils

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.sign.SignResult
import cn.com.cynoro.tool.utils.sign.SignatureHelper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.Buffer

class FormToJsonRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val newBuilder = request.newBuilder()
        val gson = Gson()
        val maps: MutableMap<String, Any?> = LinkedHashMap()
        val body = request.body
        //表单请求转换为json请求体
        if (body is FormBody) {
            for (i in 0 until body.size) {
                // A repeated form name keeps only its last value, so a=1&a=2 becomes {"a":"2"}.
                maps[body.name(i)] = body.value(i)
            }
            val json = gson.toJson(maps)
            // 创建一个新的RequestBody
            val newBody = json.toRequestBody("application/json".toMediaTypeOrNull())
            // post() is used whatever the original method was, so a form sent with PUT leaves as a
            // POST.
            request = newBuilder.post(newBody).build()
        } else {
            //非表单请求：收集GET请求的查询参数，或其他请求体中的json参数，用于签名
            val urlbBuilder = request.url.newBuilder()
            if ("GET" == request.method) {
                val url: HttpUrl = urlbBuilder.build()
                for (key in url.queryParameterNames) {
                    // For a repeated key, queryParameter gives the first value. Null or empty
                    // values are signed as empty strings.
                    val value: String? = url.queryParameter(key)
                    if (!TextUtils.isEmpty(value)) {
                        maps[key] = value!!
                    } else {
                        maps[key] = ""
                    }
                    ULog.d("GET 请求参数：", "$key $value")
                }
            } else {
                // The body text is only read here and the request keeps its original body.
                // Multipart bodies yield null and are not parsed.
                val bodyJson = getRequestBodyStr(request)
                if (!TextUtils.isEmpty(bodyJson)) {
                    // Parses the body as a JSON object into a map, using DataTypeAdapter for that
                    // map type. The parsed values are the ones signed.
                    val bodymaps = GsonBuilder()
                        .registerTypeAdapter(
                            object : TypeToken<MutableMap<String?, Any?>?>() {}.type,
                            DataTypeAdapter()
                        )
                        .create()
                        .fromJson<MutableMap<String?, *>>(
                            bodyJson,
                            object : TypeToken<MutableMap<String?, Any?>?>() {}.type
                        ) as Map<String, Any>
                    for ((key, value) in bodymaps) {
                        maps[key] = value
                    }
                }
            }
            ULog.d("请求url : " + request.url)
        }
        //对请求参数签名，并将签名信息放入header
        if (ApiConfig.ENABLE_API_SIGN) {
            // For form requests, the same field map both becomes the JSON body and is signed.
            val signResult: SignResult = SignatureHelper.sign(maps, ApiConfig.API_VERSION)
            val build = request.newBuilder()
            build.addHeader("random", signResult.random)
            build.addHeader("apiVersion", signResult.version)
            build.addHeader("timestamp", signResult.timestamp)
            build.addHeader("uid", signResult.uid)
            build.addHeader("sig", signResult.sig)
            request = build.build()
        }

        return chain.proceed(request)
    }

    /**
     * Reads the whole body into memory and decodes it with the body's charset, falling back to
     * UTF-8.
     */
    @Throws(EOFException::class)
    fun getRequestBodyStr(request: Request): String? {
        val requestBody = request.body
        if (requestBody is MultipartBody) {
            return null
        }
        val buffer = Buffer()
        try {
            requestBody?.writeTo(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
            // A body that fails to write yields an empty string, which the caller treats as having
            // no parameters.
            return ""
        }
        var charset = Charset.forName("UTF-8")
        val contentType = requestBody?.contentType()
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF-8"))!!
        }
        return buffer.readString(charset)
    }
}
