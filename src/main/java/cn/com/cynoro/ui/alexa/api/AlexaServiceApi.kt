/*
 * Retrofit declarations for the Alexa account-link and third-party authorization endpoints, each
 * returning an RxJava Observable that wraps the shared BaseResponse type.
 */
package cn.com.cynoro.ui.alexa.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.alexa.entity.AlexaGetUrl

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The two POST methods are form-url-encoded, so their fields travel in the request body; the
 * oauthAuthByUser map sends one field per entry.
 */
interface AlexaServiceApi  {

    //获取alexa授权地址api
    @GET("oauthUser/alexa/getUrl")
    fun alexaGetUrl(): Observable<BaseResponse<AlexaGetUrl>>

    //授权api
    @FormUrlEncoded
    @POST("oauthUser/token")
    fun alexaLink(@Field("code") code:String,@Field("userId") userId:String): Observable<BaseResponse<Any>>

    /**
     * Unlike alexaLink, this sends code and state as URL query parameters on a GET.
     */
    @GET("oauthUser/alexa/auth")
    fun alexaAuth(@Query("code") code:String,@Query("state") state:String): Observable<BaseResponse<Any>>
    //第三方授权
    @FormUrlEncoded
    @POST("oauth/authByUser")
    fun oauthAuthByUser(@FieldMap map:HashMap<String,Any>): Observable<BaseResponse<Any>>

}
