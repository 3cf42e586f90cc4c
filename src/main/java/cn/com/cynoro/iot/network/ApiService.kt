/*
 * Declares the Retrofit endpoints as RxJava Observables. Some calls have fixed paths that resolve
 * against the Retrofit base URL, and the @Url calls take a full or relative address at call time.
 * When FormToJsonRequestInterceptor is in the client chain, form-encoded calls such as
 * getAppUpdate go out as JSON bodies and each call is signed.
 */
package cn.com.cynoro.iot.network

import cn.com.cynoro.iot.entity.AppUpdateInfo
import cn.com.cynoro.iot.entity.PolicyConfigInfo
import cn.com.cynoro.iot.entity.RedPointResp
import cn.com.cynoro.tool.component.base.BaseResponse

import io.reactivex.rxjava3.core.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    @POST("version/appVersion/appUpgrade")
    @FormUrlEncoded
    fun getAppUpdate(
        @Field("channel") channel: String,
        @Field("appVersionName") appVersionName: String,
        @Field("userName") userName: String
    ): Observable<BaseResponse<AppUpdateInfo>>

    @POST("appMessageCenter/appMessageCenter/readPointList")
    fun getRedPoint(): Observable<BaseResponse<RedPointResp>>

    @GET
    fun getToNativeCommonApi(@Url url: String, @QueryMap maps: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    @POST
    fun postToNativeCommonApi(@Url url: String, @Body reqBody: RequestBody): Observable<ResponseBody>

    /**
     * The caller supplies the X-Sign, X-Timestamp and X-Client-Id values and gives the whole URL
     * at call time.
     */
    @GET
    fun propertiest(
            @Url url: String,
            @Header("X-Sign") x_Sign: String,
            @Header("X-Timestamp") x_Timestamp: String,
            @Header("X-Client-Id") x_Client_Id: String
    ): Observable<ResponseBody>


    @POST("device/zigbee/propertiesModel")
    fun propertiesModel(@Body body: MutableMap<String, Any?>): Observable<ResponseBody>

    @POST("device/zigbeeGroupReadProperty")
    fun zigbeeGroupReadProperty(@Body body: MutableMap<String, Any?>): Observable<ResponseBody>

    @POST("device/zigbeeGroupWriteProperty")
    fun zigbeeGroupWriteProperty(@Body body: MutableMap<String, Any?>): Observable<BaseResponse<Any>>

    @POST("appTenantConfig/queryOtherConfig")
    fun queryOtherConfig(): Observable<BaseResponse<PolicyConfigInfo>>
}
