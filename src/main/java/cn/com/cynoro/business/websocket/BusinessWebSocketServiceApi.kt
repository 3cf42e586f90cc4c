/*
 * Retrofit interface that posts a request body to a caller-supplied URL with signature, timestamp
 * and client-id headers, and emits the raw response body.
 */
package cn.com.cynoro.business.websocket

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface BusinessWebSocketServiceApi {

    @POST
    fun getWSToken(
        @Url ur: String,
        @Header("X-Sign") sign: String,
        @Header("X-Timestamp") stamp: Long,
        @Header("X-Client-Id") clientId: String,
        @Body reqBody: RequestBody,
    ): Observable<ResponseBody>
}
