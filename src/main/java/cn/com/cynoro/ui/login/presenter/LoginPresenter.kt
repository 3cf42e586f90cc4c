/*
 * Signs a user in by password, by a third-party account fetched through JShare, or by a WeChat
 * code, and all three paths end in handleLoginResp. The third-party path checks that the
 * platform's client is installed, asks JShare for the user's profile, posts back to the main
 * thread, takes the openid (replaced by the WeChat unionid when present) and sends it to the
 * server. handleLoginResp resumes JPush if it was stopped, parses the JSON into LoginResp, stores
 * the user info, the raw JSON and the token, tells the mine and home services that user info
 * changed, and then calls onLoginSuccess.
 */
package cn.com.cynoro.ui.login.presenter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.api.LoginServiceApi
import cn.com.cynoro.ui.login.contract.LoginContract
import cn.com.cynoro.ui.login.entity.LoginResp
import cn.com.cynoro.ui.login.utils.LoginHelper
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.wechat.Wechat
import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.JsonObject

import org.json.JSONObject

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {


    override fun login(userName: String, pwd: String, countryId: String) {
        CynoroNetClient.createApi(LoginServiceApi::class.java).login(userName, pwd, countryId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<JsonObject>>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onLoginFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<JsonObject>?) {
                    // Only the data payload is passed on and the response code is not checked;
                    // handleLoginResp does nothing with a null payload.
                    handleLoginResp(data?.data)
                }
            })
    }

    override fun loginByThirdPlatform(platform: String, loginType: String, countryCode: String) {
        // If the platform's client is missing, a toast names the platform and the method returns
        // before any loading indicator is shown.
        if (!JShareInterface.isClientValid(platform)) {
            ULog.e("尚未安装： $platform")
            ToastUtils.showCenterLong(context!!, context!!.getString(R.string.share_not_install_tips, platform))
            return
        }
        ULog.d("isAuthorize: ${JShareInterface.isAuthorize(platform)}")
        // Loading is shown only after the install check passes; onError and onCancel below dismiss
        // it.
        view?.showLoading()
        JShareInterface.getUserInfo(platform, object : AuthListener {
            override fun onComplete(platform: Platform?, action: Int, data: BaseResponseInfo?) {
                ULog.d("onComplete() called with: platform = $platform, action = $action, data = $data")
                // Parsing and the view calls that follow are posted to the main looper so they run
                // on the main thread.
                Handler(Looper.getMainLooper()).post {
                    //此处为主线程
                    parseThirdPlatUserInfo(action, data, platform, countryCode, loginType)
                }
            }

            override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
                // Action 1, the remove-authorizing action and the user-info action get a message;
                // any other action maps to null, and then no toast is shown.
                val msg = when (action) {
                    1 -> "授权失败"
                    Platform.ACTION_REMOVE_AUTHORIZING -> "删除授权失败"
                    Platform.ACTION_USER_INFO -> "获取个人信息失败"
                    else -> null
                }
                ULog.e("onError:$platform,action:$action,error:$error ,msg： $msg")
                Handler(Looper.getMainLooper()).post {
                    //此处为主线程
                    view?.dismissLoading()
                    // context may be null at this point, so the toast is skipped rather than
                    // forced.
                    if (msg != null) context?.let { ToastUtils.showCenterLong(it, msg) }
                }
            }

            override fun onCancel(platform: Platform?, action: Int) {
                ULog.w("onCancel:$platform,action:$action")
                Handler(Looper.getMainLooper()).post { view?.dismissLoading() }
            }
        })
    }

    /**
     * 解析第三方授权并回调的用户信息
     */
    internal fun parseThirdPlatUserInfo(action: Int, data: BaseResponseInfo?, platform: Platform?, countryCode: String, loginType: String) {
        // Only a user-info action whose payload is a UserInfo leads to a server login; any other
        // action or payload type returns without a callback.
        if (action == Platform.ACTION_USER_INFO) {
            if (data != null && data is UserInfo) {
                val info = data
                var openid = info!!.openid
                var name: String? = info.name
                // A missing nickname is sent to the server as an empty string.
                if (name == null) {
                    name = ""
                }
                val imageUrl = info.imageUrl
                val gender = info.gender
                val originData = data.originData
                ULog.d("openid:$openid,name:$name,gender:$gender,imageUrl:$imageUrl")
                ULog.d("originData:$originData")
                // For WeChat, a non-empty unionid in the raw JSON replaces the openid; if the JSON
                // cannot be parsed or has no unionid, the exception is caught and the openid is
                // kept.
                if (platform is Wechat) {
                    try {
                        val jsonObject = JSONObject(originData)
                        val unionId = jsonObject.getString("unionid")
                        if (!TextUtils.isEmpty(unionId)) {
                            openid = unionId
                            ULog.d("union id :$openid")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // The server login starts only while a view is attached, and the five-argument
                // private overload is the one called here.
                if (view != null) {
                    loginByThirdPlatform(countryCode, loginType, name, openid, imageUrl?:"")
                }
            }
        }
    }


    /**
     * 第三方平台登录
     */
    private fun loginByThirdPlatform(countryCode: String, loginType: String, nickname: String, openId: String, headImage: String) {
        // Same flow as the password login: success goes to handleLoginResp and failure to
        // onLoginFailed.
        CynoroNetClient.createApi(LoginServiceApi::class.java).loginByThirdPlatform(countryCode, loginType, nickname, openId, headImage)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<JsonObject>>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onLoginFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<JsonObject>?) {
                    handleLoginResp(data?.data)
                }
            })
    }


    /**
     * 微信登录和注册
     */
    fun loginByWechat(countryCode: String, loginType: String, jsCode: String) {
        view?.showLoading()
        // The WeChat code travels in the openId slot, with an empty nickname and head image.
        CynoroNetClient.createApi(LoginServiceApi::class.java).loginByThirdPlatform(countryCode, loginType, "", jsCode, "")
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<JsonObject>>(true) {
                override fun onError(errorMsg: String?) {
                    view?.dismissLoading()
                    view?.onLoginFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<JsonObject>?) {
                    handleLoginResp(data?.data)
                    // Loading is dismissed only after handleLoginResp returns, so it stays up
                    // while the data is stored and the success callback runs.
                    view?.dismissLoading()
                }
            })
    }


    fun handleLoginResp(data: JsonObject?) {
        data?.let {
            // The raw JSON string is kept before parsing so it can be stored verbatim below.
            val jsonString = it.toString()
            try {
                // Push is resumed before the user data is stored, so a stopped JPush service runs
                // again after login.
                if (JPushInterface.isPushStopped(context!!)) {
                    JPushInterface.resumePush(context!!)
                }

                val loginResp = Gson().fromJson(data, LoginResp::class.java)
                // The fifth and sixth constructor arguments are always null here; the other fields
                // come from LoginResp.
                val userInfo = cn.com.cynoro.ui.login.entity.UserInfo(
                    loginResp.id,
                    loginResp.mobile,
                    loginResp.token,
                    loginResp.username,
                    null,
                    null,
                    loginResp.temperatureUnit,
                    loginResp.loginType
                )
                LoginHelper.getInstance().saveUserInfo(context!!, userInfo)
                LoginHelper.saveUserInfoJson(context!!, jsonString)
                // The token is stored again under the key user_token through TPUtils.
                TPUtils.put(context!!, "user_token", loginResp.token)
                (ArouterHelper.getInstance().buildService(context!!, "/cynoRoMine/MineService") as ICynoRoService?)?.onUserInfoChanged()
                (ArouterHelper.getInstance().buildService(context!!, "/cynoRoHome/HomeService") as ICynoRoService?)?.onUserInfoChanged()
                // onLoginSuccess runs only after storage and both service notifications are done.
                // Any throw in this block, such as a null context or JSON that does not parse, is
                // caught and printed, and then the view gets neither a success nor a failure
                // callback.
                view?.onLoginSuccess()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }
}
