/*
 * Marks a Retrofit method with a URL that BaseUrlInterceptor sends its request to instead.
 */
package cn.com.cynoro.iot.network

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrl(val value: String = "")
