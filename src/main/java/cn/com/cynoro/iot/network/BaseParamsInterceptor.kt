/*
 * Copies every entry of AppUtils.getBaseHeaders onto each outgoing request as a header before
 * passing the request down the chain.
 */
package cn.com.cynoro.iot.network

import cn.com.cynoro.iot.utils.AppUtils

import okhttp3.Interceptor
import okhttp3.Response

class BaseParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        //添加公共header头
        val baseParamsMap = AppUtils.getBaseHeaders()
        for ((key, value) in baseParamsMap) {
            // addHeader appends, so a header name already on the request is sent twice.
            builder.addHeader(key, value)
        }
        return chain.proceed(builder.build())
    }


}
