/*
 * Redirects a request to its Retrofit method's non-empty @BaseUrl value, found through the
 * Invocation tag via InterceptorUtils. Any other request goes on unchanged.
 */
package cn.com.cynoro.iot.network

import android.text.TextUtils

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BaseUrlInterceptor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        //获取请求
        val request = chain.request()
        //获取Retrofit方法
        val method = InterceptorUtils.getRetrofitMethod(request) ?: return chain.proceed(request)
        //获取baseUrl 注解
        val baseUrlAnnotation = InterceptorUtils.getBaseUrlAnnotation(method) ?: return chain.proceed(request)
        //获取注解中设置的baseUrl
        val baseUrlData = InterceptorUtils.getBaseUrlData(baseUrlAnnotation)
        //若注解中有数据，使用该baseUrl
        if (!TextUtils.isEmpty(baseUrlData)) {
            // The whole URL is replaced by the annotation value, so the original path and query
            // string are not kept.
            return chain.proceed(newRequest(request, baseUrlData!!))
        }
        return chain.proceed(request)
    }

    //获取新的request
    private fun newRequest(request: Request, url: String): Request {
        return request.newBuilder()
            .url(url)
            .build()
    }
}
