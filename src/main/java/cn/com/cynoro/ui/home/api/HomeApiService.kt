package cn.com.cynoro.ui.home.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo
import cn.com.cynoro.ui.home.entity.WeatherInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HomeApiService {
    // 家庭列表
    @POST("appFamily/appFamily/getFamilyList")
    fun getFamilyList(): Observable<BaseResponse<MutableList<FamilyInfo>>>

    // 根据位置获取天气
    @FormUrlEncoded
    @POST("weather/weather/getWeatherByLocation")
    fun getWeatherByLocation(
        @Field("city") city: String?,
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?
    ): Observable<BaseResponse<WeatherInfo>>

    // 设置家庭地址
    @FormUrlEncoded
    @POST("appFamily/appFamily/setFamilyAddress")
    fun setFamilyAddress(
        @Field("familyAddress") familyAddress: String?,
        @Field("familyId") familyId: String?,
        @Field("city") city: String?,
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?
    ): Observable<BaseResponse<Any>>

    // 家庭首页：自有设备、共享设备、推荐场景（roomId 为空时为全部房间）
    @FormUrlEncoded
    @POST("appFamily/appFamily/familyHomePage")
    fun familyHomePage(
        @Field("familyId") familyId: String?,
        @Field("roomId") roomId: String?
    ): Observable<BaseResponse<RecommendSceneInfo>>

    // 查询家庭中的网关设备（familyId, childrenNetworkType, roomId）
    @POST("userDevice/queryGatewayDevice")
    fun queryGatewayDevice(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<MutableList<HomeDevice>>>

    // 不再推荐场景（familyId, recommendSceneIdList）
    @POST("smartScene/recommendScene/addNotRecommendScene")
    fun addNotRecommendScene(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any?>>
}
