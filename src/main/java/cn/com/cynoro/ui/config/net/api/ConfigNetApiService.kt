/*
 * Declares the Retrofit endpoints for device network configuration, received shares and device
 * management. Each call returns an RxJava3 Observable that sends its POST only when subscribed.
 * Most paths are relative to the Retrofit base URL and wrap their payload in BaseResponse.
 * getWSToken instead takes its whole target from @Url and returns the raw body. Form endpoints
 * send parameters as @Field entries, while the batch, ZigBee switch and child-device calls send a
 * Map as the body. The String returned by getDeviceConnectToken is the type activeStateQuery takes
 * as deviceConnectToken.
 */
package cn.com.cynoro.ui.config.net.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.DeviceCategory
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo
import cn.com.cynoro.ui.config.net.entity.DictInfo
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily
import cn.com.cynoro.ui.config.net.entity.TagPicInfo
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ConfigNetApiService {
    // 获取设备列表的分类
    @POST("appDeviceCategory/listDeviceCategory")
    fun getDeviceCategoryList(): Observable<BaseResponse<List<DeviceCategory>>>

    // 批量添加或修改设备信息
    @POST("userDevice/batchAddOrModifyDeviceInfo")
    fun batchAddOrModifyDeviceInfo(@Body batchModifyDeviceInfo: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<AddZigBeeDeviceSuceess>>>

    // 查询设备网络配置步骤
    @FormUrlEncoded
    @POST("devNetworkConfiguration/get/networkList")
    fun getNetworkStepList(@Field("productId") productId: String): Observable<BaseResponse<MutableList<DeviceResetWayInfo>>>

    // 根据family获取deviceConnectToken
    @FormUrlEncoded
    @POST("userDevice/generateDeviceConnectToken")
    fun getDeviceConnectToken(@Field("familyId") familyId: String): Observable<BaseResponse<String>>

    // 检测设备的激活状态
    @FormUrlEncoded
    @POST("userDevice/activeStateQuery")
    fun activeStateQuery(
        @Field("deviceConnectToken") deviceConnectToken: String,
        @Field("deviceId") deviceId: String
    ): Observable<BaseResponse<DeviceActiveResult?>>

    /**
     * Registers a device under a family. All five fields are non-null Strings, so callers cannot
     * pass null for any of them. The returned HomeDevice may be null inside a successful response.
     */
    @FormUrlEncoded
    @POST("userDevice/addDevice")
    fun addDevice(
        @Field("deviceId") deviceId: String,
        @Field("familyId") familyId: String,
        @Field("productId") productId: String,
        @Field("networkConfigModel") networkConfigModel: String,
        @Field("mac") mac: String
    ): Observable<BaseResponse<HomeDevice?>>

    // 获得用户共享的功能模块
    @POST("deviceShareGroup/listDeviceShareGroup")
    fun getReceivedShareDeviceList(): Observable<BaseResponse<List<ReceivedShareFamily>>>

    // 删除设备
    @FormUrlEncoded
    @POST("userDevice/delDevice")
    fun deleteDeviceList(
        @Field("familyId") familyId: String,
        @Field("id") id: String
    ): Observable<BaseResponse<Any>>

    // 用户自定义设备名称
    @FormUrlEncoded
    @POST("userDevice/modifyDeviceName")
    fun modifyDeviceName(
        @Field("deviceName") deviceName: String,
        @Field("id") id: String,
        @Field("familyId") familyId: String
    ): Observable<BaseResponse<Any?>>

    // 修改设备所在房间
    @FormUrlEncoded
    @POST("userDevice/modifyDeviceLocation")
    fun modifyDeviceLocation(
        @Field("id") id: String,
        @Field("familyId") familyId: String,
        @Field("roomName") roomName: String,
        @Field("roomId") roomId: String
    ): Observable<BaseResponse<Any?>>

    // 用户自定义分享来的功能模块的备注
    @FormUrlEncoded
    @POST("deviceShareGroup/modifyShareRemarks")
    fun modifyShareRemarks(
        @Field("id") id: String,
        @Field("shareRemarks") shareRemarks: String
    ): Observable<BaseResponse<Any>>

    // 排序设备
    @FormUrlEncoded
    @POST("appUserDeviceSort/modifyUserDeviceSort")
    fun reorderDeviceList(
        @Field("familyId") familyId: String,
        @Field("userDeviceIds") userDeviceIds: String
    ): Observable<BaseResponse<Any?>>

    /**
     * The target URL comes from ur at call time. The signature, timestamp and client id travel as
     * X-Sign, X-Timestamp and X-Client-Id headers, with the Long stamp sent as text. The body is a
     * prebuilt RequestBody. The reply is returned unparsed, so the caller decodes it and detects
     * errors.
     */
    @POST
    fun getWSToken(
        @Url ur: String,
        @Header("X-Sign") sign: String,
        @Header("X-Timestamp") stamp: Long,
        @Header("X-Client-Id") clientId: String,
        @Body reqBody: RequestBody
    ): Observable<ResponseBody>

    // 根据商品标签列表获取商品信息
    @FormUrlEncoded
    @POST("devProduct/devProduct/getProductInfo")
    fun getProductInfo(@Field("productTagList") productTagList: String): Observable<BaseResponse<List<TagPicInfo>>>

    // 获取数据字典信息
    @FormUrlEncoded
    @POST("dict/sDictionaryItem/getItemDetail")
    fun requestRoom(@Field("classFiled") classFiled: String): Observable<BaseResponse<MutableList<DictInfo>>>

    /**
     * Properties travel as one form field holding a JSON string, so the caller serializes them
     * before this call.
     */
    @FormUrlEncoded
    @POST("userDevice/reportProperty")
    fun reportProperty(@Field("json") json: String): Observable<BaseResponse<Any>>

    /**
     * Unlike the form endpoints, the map is encoded as the request body by the configured
     * converter, so its keys become body fields rather than form fields.
     */
    @POST("userDevice/zigbeeSwitch")
    fun zigbeeSwitch(@Body zigbeeSwitchDTO: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    // 获取网关下zigbee子设备信息
    @POST("userDevice/queryZigbeeFindChildrenDevice")
    fun queryZigbeeFindChildrenDevice(
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BaseResponse<List<ZigBeePropertiesInfo>>>

    /** 提交配网问题的反馈
     * productId: productKey
     * productModel: 手机型号
     * networkType: 配网方式
     * problemType: 问题类型
     */
    @FormUrlEncoded
    @POST("devNetworkConfiguration/submit/problem")
    fun submitProblem(
        @Field("productId") productId: String?,
        @Field("productModel") phoneModel: String?,
        @Field("networkType") networkType: Int,
        @Field("problemType") problemType: Int
    ): Observable<BaseResponse<Any>>
}
