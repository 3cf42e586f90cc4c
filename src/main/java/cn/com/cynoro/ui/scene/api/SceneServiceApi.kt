package cn.com.cynoro.ui.scene.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.scene.entity.SmartManualItem
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 场景接口，基地址为 ConfigUtil.sceneBaseUrl
 */
interface SceneServiceApi {
    // 一键执行（手动场景）列表
    @FormUrlEncoded
    @POST("smartScene/manualScene/getSmartManualList")
    fun getSmartManualList(@Field("familyId") familyId: String?): Observable<BaseResponse<MutableList<SmartManualItem>>>

    // 执行一键执行场景
    @FormUrlEncoded
    @POST("smartScene/manualScene/executeSmartManualTask")
    fun executeSmartManualTask(@Field("id") id: String?): Observable<BaseResponse<Any>>

    // 自动化场景列表（原始 json，调用方转 SmartAutoItem 并保留 originJson）
    @FormUrlEncoded
    @POST("smartScene/autoScene/getSmartAutoList")
    fun getSmartAutoList(@Field("familyId") familyId: String?): Observable<BaseResponse<MutableList<JsonObject>>>

    // 切换自动化场景的开关
    @FormUrlEncoded
    @POST("smartScene/autoScene/switchSmartAutoOnOff")
    fun switchSmartAutoOnOff(@Field("id") id: String?, @Field("familyId") familyId: String?): Observable<BaseResponse<Any>>

    // 不再推荐场景（familyId, recommendSceneIdList）
    @POST("smartScene/recommendScene/addNotRecommendScene")
    fun addNotRecommendScene(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>
}
