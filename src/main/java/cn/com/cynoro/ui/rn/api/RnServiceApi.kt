/*
 * Declares the Retrofit endpoints the RN module calls, each returning an RxJava Observable that
 * sends the request when subscribed. Fixed-path calls are form posts wrapped in BaseResponse,
 * while the generic calls take a full URL and hand back the raw body for the caller to parse.
 */
package cn.com.cynoro.ui.rn.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.rn.entity.RNControlPanelResp
import cn.com.cynoro.ui.rn.entity.RnUpdateInfo
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RnServiceApi {
    //获取rn更新信息
    @FormUrlEncoded
    @POST("version/appVersionRn/rnUpgrade")
    fun getRnUpdateInfo(
        @Field("appType") appType: Int,
        @Field("rnVersionName") rnVersionName: String?,
        @Field("module") module: String?,
        @Field("userName") userName: String?
    ): Observable<BaseResponse<RnUpdateInfo?>>

    //获取通用接口
    @GET
    fun getToNativeCommonApi(
        @Url ur: String?,
        @QueryMap map: Map<String?, String?>?
    ): Observable<ResponseBody>

    //通用post接口
    @POST
    fun postToNativeCommonApi(
        @Url ur: String?,
        @Body reqBody: RequestBody?
    ): Observable<ResponseBody>

    /**
     * Fetches an absolute URL with signing headers; the caller must compute the sign and
     * timestamp, since nothing here derives them, and the raw body is returned unparsed.
     */
    @GET
    fun propertiest(
        @Url ur: String?,
        @Header(
            "X-Sign"
        ) sign: String?, @Header("X-Timestamp") stamp: String?, @Header(
            "X-Client-Id"
        ) clientId: String?
    ): Observable<ResponseBody>

    //控制面板最新版本信息
    @FormUrlEncoded
    @POST("devProduct/devProductControlPanelVersion/getLastVersion")
    fun getControlPanel(
        @FieldMap params: Map<String?, String?>?
    ): Observable<BaseResponse<List<RNControlPanelResp?>?>>


    //获取预览的控制面板版本信息
    @FormUrlEncoded
    @POST("devProduct/devProductControlPanelVersion/getProductControlPanelVersion")
    fun getPreviewControlPanel(
        @FieldMap params: Map<String?, String?>?
    ): Observable<BaseResponse<RNControlPanelResp?>>
}
