package cn.com.cynoro.ui.login.serviceImpl

import android.content.Context
import cn.com.cynoro.arouter.service.ILoginService
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.login.api.LoginServiceApi
import cn.com.cynoro.ui.login.entity.PushInfo
import cn.com.cynoro.ui.login.entity.UserInfo
import cn.com.cynoro.ui.login.push.AppPushUtils
import cn.com.cynoro.ui.login.utils.LoginHelper

/**
 * 登录模块对外服务（/cynoRoLogin/LoginService）
 */
class LoginService : ILoginService {

    override fun init(context: Context?) {
    }

    /**
     * 从服务器拉取最新的用户信息并保存
     */
    override fun updateUserInfo(context: Context?) {
        context ?: return
        CynoroNetClient.createApi(LoginServiceApi::class.java).getUserInfo()
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<UserInfo>>() {
                override fun onSuccess(data: BaseResponse<UserInfo>?) {
                    data?.data?.let { LoginHelper.getInstance().saveUserInfo(context, it) }
                }

                override fun onError(errorMsg: String?) {
                }
            })
    }

    override fun clearLoginInfo(context: Context?) {
        context ?: return
        LoginHelper.getInstance().clearLoginInfo(context)
    }

    override fun isKnownType(type: String?): Boolean {
        val pushInfo = GsonUtils.getObject(type, PushInfo::class.java) ?: return false
        return AppPushUtils.isKnownType(pushInfo)
    }
}
