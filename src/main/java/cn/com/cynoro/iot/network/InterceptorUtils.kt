/*
 * Static helpers for BaseUrlInterceptor. They find the Retrofit interface method behind a request
 * and read its @BaseUrl value, returning null at each step that finds nothing.
 */
package cn.com.cynoro.iot.network

import java.lang.reflect.Method

import okhttp3.Request

import retrofit2.Invocation

class InterceptorUtils {
    companion object {
        //获取请求Retrofit接口 Method
        fun getRetrofitMethod(request: Request): Method? {
            // Retrofit tags each request it builds with an Invocation. Requests built elsewhere
            // lack that tag, which gives null.
            val invocation = request.tag(Invocation::class.java)
            return invocation?.method() ?: return null
        }

        //获取方法 注解 BaseUrl
        fun getBaseUrlAnnotation(method: Method): BaseUrl? {
            for (annotation in method.annotations) {
                if (annotation is BaseUrl) {
                    return annotation
                }
            }
            return null
        }

        //获取BaseUrl中注解的值
        fun getBaseUrlData(base: BaseUrl): String? {
            val value = base.value
            if (value.isNotEmpty()) return value
            return null
        }
    }
}
