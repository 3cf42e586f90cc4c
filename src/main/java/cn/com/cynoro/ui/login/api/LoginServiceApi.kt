package cn.com.cynoro.ui.login.api

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.login.entity.CountryInfo
import cn.com.cynoro.ui.login.entity.UserInfo
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginServiceApi {
    // 获取验证码（type: CaptchaType 注册 / 忘记密码）
    @FormUrlEncoded
    @POST("appUser/appUser/getCaptcha")
    fun getCaptcha(@Field("userName") userName: String?, @Field("type") type: Int): Observable<BaseResponse<Any>>

    // 校验验证码
    @FormUrlEncoded
    @POST("appUser/appUser/checkCaptcha")
    fun checkCaptcha(
        @Field("userName") userName: String?,
        @Field("code") code: String?,
        @Field("type") type: Int
    ): Observable<BaseResponse<Any>>

    // 国家/地区列表
    @POST("appCountry/appCountry/getCountryList")
    fun getCountryList(): Observable<BaseResponse<MutableList<CountryInfo>>>

    // 账号密码登录，返回 LoginResp 结构
    @FormUrlEncoded
    @POST("appUser/appUser/login")
    fun login(
        @Field("userName") userName: String?,
        @Field("pwd") pwd: String?,
        @Field("countryId") countryId: String?
    ): Observable<BaseResponse<JsonObject>>

    // 第三方平台登录（无账号时自动注册），返回 LoginResp 结构
    @FormUrlEncoded
    @POST("appUser/appUser/loginByThirdPlatform")
    fun loginByThirdPlatform(
        @Field("countryCode") countryCode: String?,
        @Field("loginType") loginType: String?,
        @Field("nickname") nickname: String?,
        @Field("openId") openId: String?,
        @Field("headImage") headImage: String?
    ): Observable<BaseResponse<JsonObject>>

    // 设置密码：type 为注册时创建账号，为忘记密码时重置密码（均需验证码）
    @FormUrlEncoded
    @POST("appUser/appUser/resetPwd")
    fun resetPwd(
        @Field("userName") userName: String?,
        @Field("password") password: String?,
        @Field("code") code: String?,
        @Field("type") type: Int,
        @Field("countryId") countryId: String?
    ): Observable<BaseResponse<Any>>

    // 当前登录用户的信息（LoginService.updateUserInfo）
    @POST("appUser/appUser/getUserInfo")
    fun getUserInfo(): Observable<BaseResponse<UserInfo>>
}
