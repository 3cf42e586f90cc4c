package cn.com.cynoro.ui.login.serviceImpl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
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
import cn.com.cynoro.ui.rn.constants.AppShare
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.PlatformActionListener
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.facebook.Facebook
import cn.jiguang.share.twitter.Twitter
import cn.jiguang.share.wechat.Wechat
import java.util.HashMap

/**
 * 登录模块对外服务（/cynoRoLogin/LoginService）
 */
class LoginService : ILoginService {

    /**
     * Nothing is set up ahead of time; each call does its own work.
     */
    override fun init(context: Context?) {
    }

    /**
     * 从服务器拉取最新的用户信息并保存，并通知我的/首页刷新
     */
    override fun updateUserInfo(context: Context?) {
        context ?: return
        CynoroNetClient.createApi(LoginServiceApi::class.java).getUserInfo()
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<UserInfo>>() {
                override fun onSuccess(data: BaseResponse<UserInfo>?) {
                    // User info is saved before the Mine and Home services are notified. When the
                    // response has no data, nothing is saved and neither service is notified.
                    data?.data?.let { LoginHelper.getInstance().saveUserInfo(context, it) } ?: return
                    (ArouterHelper.getInstance().buildService(context, "/cynoRoMine/MineService") as ICynoRoService?)?.onUserInfoChanged()
                    (ArouterHelper.getInstance().buildService(context, "/cynoRoHome/HomeService") as ICynoRoService?)?.onUserInfoChanged()
                }

                // Errors are ignored, and the stored user info stays as it was.
                override fun onError(errorMsg: String?) {
                }
            })
    }

    override fun clearLoginInfo(context: Context?) {
        context ?: return
        LoginHelper.getInstance().clearLoginInfo(context)
    }

    override fun isKnownType(type: String?): Boolean {
        // type is the JSON text of a PushInfo; when parsing gives null, the type counts as
        // unknown.
        val pushInfo = GsonUtils.getObject(type, PushInfo::class.java) ?: return false
        return AppPushUtils.isKnownType(pushInfo)
    }

    /**
     * RN 分享（type 见 AppShare）：微信、Facebook、Twitter 走极光分享，短信、邮件交给系统应用；
     * 结果以 resultCode 1 回传，state 为 AppShare 的分享结果，失败时带 errorCode / errorMsg
     */
    override fun uagw_shareSocialMessage(activity: Activity?, params: HashMap<String, Any>?, resultReceiver: ResultReceiver?) {
        activity ?: return
        // Any Number is truncated to Int, so 1.0 becomes 1. A missing or non-numeric type falls to
        // the else branch and reports failure with errorCode -1.
        val type = (params?.get("type") as? Number)?.toInt()
        val title = params?.get("title")?.toString() ?: ""
        val text = params?.get("text")?.toString() ?: ""
        val url = params?.get("url")?.toString() ?: ""
        // Empty parts are dropped before joining; for example, title "A", empty text and url "u"
        // give "A u".
        val content = listOf(title, text, url).filter { it.isNotEmpty() }.joinToString(" ")
        val platform = when (type) {
            AppShare.TYPE_WECHAT -> Wechat.Name
            AppShare.TYPE_FACEBOOK -> Facebook.Name
            AppShare.TYPE_TWITTER -> Twitter.Name
            AppShare.TYPE_SMS -> {
                LoginHelper.shareSMS(content, activity)
                // SMS and email hand the content to another app with no completion callback, so
                // the result is sent at once as RESULT_UNKNOWN.
                sendShareResult(resultReceiver, AppShare.RESULT_UNKNOWN, 0, null)
                return
            }
            AppShare.TYPE_EMAIL -> {
                LoginHelper.sendMail(content, activity)
                sendShareResult(resultReceiver, AppShare.RESULT_UNKNOWN, 0, null)
                return
            }
            else -> {
                sendShareResult(resultReceiver, AppShare.RESULT_FAILED, -1, "unknown share type: $type")
                return
            }
        }
        val shareParams = ShareParams()
        // Without a url the share is plain text; any non-empty url makes it a webpage share.
        shareParams.setShareType(if (url.isEmpty()) Platform.SHARE_TEXT else Platform.SHARE_WEBPAGE)
        shareParams.setTitle(title)
        shareParams.setText(text)
        shareParams.setUrl(url)
        shareParams.setImageUrl(params?.get("imageUrl")?.toString())
        JShareInterface.share(platform, shareParams, object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                sendShareResult(resultReceiver, AppShare.RESULT_SUCCESS, 0, null)
            }

            override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
                sendShareResult(resultReceiver, AppShare.RESULT_FAILED, errorCode, error?.message)
            }

            override fun onCancel(platform: Platform?, action: Int) {
                sendShareResult(resultReceiver, AppShare.RESULT_CANCELLED, 0, null)
            }
        })
    }

    /**
     * The resultCode is always 1, and receivers read the outcome from the "state" key. errorMsg
     * may be null. With a null receiver, the result is dropped.
     */
    private fun sendShareResult(resultReceiver: ResultReceiver?, state: Int, errorCode: Int, errorMsg: String?) {
        val bundle = Bundle()
        bundle.putInt("state", state)
        bundle.putInt("errorCode", errorCode)
        bundle.putString("errorMsg", errorMsg)
        resultReceiver?.send(1, bundle)
    }
}
