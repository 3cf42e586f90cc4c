/*
 * Keeps the signed-in user's profile in memory and in key-value storage, and gathers login
 * helpers: a password input filter, WeChat authorization, SMS and mail sharing, push alias binding
 * and logout. One shared instance, reached through getInstance, holds userInfo. getUserInfo
 * reloads that profile from the "user_info" entry. saveUserInfo writes it back and rebinds the
 * push alias when the user id differs from the previous one or from the alias stored under
 * "last_success_push_alias". clearLoginInfo reads the login type from the in-memory profile, wipes
 * tokens, profile and push state, revokes the matching third-party authorization and opens
 * LoginRegisterActivity.
 */
package cn.com.cynoro.ui.login.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.widget.EditText

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.activity.LoginRegisterActivity
import cn.com.cynoro.ui.login.entity.LoginThirdPlatformType
import cn.com.cynoro.ui.login.entity.UserInfo
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.facebook.Facebook
import cn.jiguang.share.twitter.Twitter
import cn.jiguang.share.wechat.Wechat
import cn.jpush.android.api.JPushInterface

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.concurrent.ThreadLocalRandom

class LoginHelper {
    companion object {

        @Volatile
        private var sInstance: LoginHelper? = null
            get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = LoginHelper()
                        }
                    }
                }
                return field!!
            }

        /**
         * Each call goes through the sInstance getter, so the first call creates the instance.
         */
        fun getInstance(): LoginHelper {
            return this.sInstance!!
        }

        /**
         * 设置密码输入过滤
         */
        fun setPasswordInputLimit(editText: EditText) {
            // This replaces any filters already set on the field. The filter checks every
            // character of the inserted text: if all lie in the printable ASCII range 0x20 to
            // 0x7e, the insertion is kept (null); otherwise the whole insertion is dropped (empty
            // string). For example, pasting "ab c" is accepted, while "ab\tc" is rejected because
            // the tab is 0x09.
            editText.filters = arrayOf(object : InputFilter {
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    val str = source.toString()
                    // Deletions arrive as empty source text and pass through unchanged.
                    if (TextUtils.isEmpty(str)) {
                        return null
                    }
                    val length = str.length
                    for (i in 0 until length) {
                        val codePoint = Character.codePointAt(str, i)
                        if (codePoint < 0x20 || codePoint > 0x7e) {
                            return ""
                        }
                    }
                    return null
                }
            })
        }

        /**
         * 发送微信授权请求
         */
        fun sendWechatRequest(context: Context) {
            // The request uses scope "snsapi_userinfo", and the boolean returned by sendReq is
            // ignored, so a failure to launch WeChat is not reported here.
            val api = WXAPIFactory.createWXAPI(context, ConfigUtil.getWechatAppId(), false)
            val request = SendAuth.Req()
            request.scope = "snsapi_userinfo"
            request.state = "none"
            api.sendReq(request)
        }

        /**
         * Stored under "USER_INFO_json", a key separate from the "user_info" entry that
         * getUserInfo reads; clearLoginInfo removes both.
         */
        fun saveUserInfoJson(context: Context, userInfoJson: String?) {
            TPUtils.put(context, "USER_INFO_json", userInfoJson)
        }

        fun shareSMS(content: String, context: Context) {
            // The context must be an Activity. Nothing is sent when it is finishing or content is
            // empty, and any exception from starting the intent, such as no app handling "smsto:",
            // is only printed.
            val activity = context as Activity?
            if (activity!!.isFinishing || TextUtils.isEmpty(content)) return
            try {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                intent.putExtra("sms_body", content)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         *
         * Sends mail
         *
         * @param text
         * String
         * @param context
         */
        fun sendMail(text: String, context: Context) {
            // The intent is built before the checks below. Nothing is sent if the activity is
            // finishing or text is empty, and the chooser title comes from
            // R.string.choose_email_client.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, "")
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "")
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text)
            val activity = context as Activity?
            if (activity!!.isFinishing || TextUtils.isEmpty(text)) return
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.choose_email_client)
                )
            )
        }

        /**
         * 删除第三方的授权
         */
        private fun removeThirdPlatformAuthorize(platformName: String) {
            try {
                // The outcome is only logged and a cancel is ignored, while any exception thrown
                // when starting the removal is printed, so logout neither waits for nor fails on
                // it.
                JShareInterface.removeAuthorize(platformName, object : AuthListener {
                    override fun onComplete(
                        platform: Platform,
                        action: Int,
                        data: BaseResponseInfo
                    ) {
                        ULog.d("删除授权成功onComplete:$platform,action:$action,data:$data")
                    }

                    override fun onError(
                        platform: Platform,
                        action: Int,
                        errorCode: Int,
                        error: Throwable
                    ) {
                        ULog.e("删除授权失败onError:$platform,action:$action,error:$error")
                    }

                    override fun onCancel(platform: Platform?, action: Int) {

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Null until getUserInfo or saveUserInfo runs; clearLoginInfo reads this field but does not
     * reset it.
     */
    var userInfo: UserInfo? = null

    /**
     * 清除登陆信息
     */
    fun clearLoginInfo(context: Context) {
        // Read here to choose which third-party authorization to revoke later in this method.
        val loginType: String? = userInfo?.loginType
        //清除当前的token信息
        TPUtils.remove(context, "user_token")
        TPUtils.remove(context, "socket_token")
        TPUtils.remove(context, "experience_token")
        TPUtils.remove(context, "experience_name")
        //清除内存中的家庭列表和当前家庭数据
        val iCynoRoHomeService = ArouterHelper.getInstance()
            .buildService(context, "/cynoRoHome/HomeService") as ICynoRoService?
        if (iCynoRoHomeService != null) {
            iCynoRoHomeService.setFamilyList(null)
            iCynoRoHomeService.setFamilyInfo(null)
            iCynoRoHomeService.shareDevices(null)
        }
        //移除用户数据
        TPUtils.remove(context, "USER_INFO_json")
        TPUtils.remove(context, "user_info")
        TPUtils.remove(context, "last_success_push_alias")
        //停止及清除推送
        JPushInterface.stopPush(context)
        JPushInterface.clearAllNotifications(context)
        //删除第三方的授权
        if (loginType == LoginThirdPlatformType.Wechat.type) {
            removeThirdPlatformAuthorize(Wechat.Name)
        } else if (loginType == LoginThirdPlatformType.Facebook.type) {
            removeThirdPlatformAuthorize(Facebook.Name)
        } else if (loginType == LoginThirdPlatformType.Twitter.type) {
            removeThirdPlatformAuthorize(Twitter.Name)
        }
        // 跳转到登陆页面
        val currentActivity = AppHolder.getCurrentActivity()?.get()
        // Skipped when the login screen is already current. Otherwise NEW_TASK allows starting
        // from a non-Activity context, and CLEAR_TASK removes the existing back stack so the user
        // cannot navigate back to signed-in screens.
        if (currentActivity !is LoginRegisterActivity) {
            val intent = Intent(context, LoginRegisterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    fun saveUserInfo(context: Context, info: UserInfo) {
        //userId是否改变了
        var userIdChanged = false; //本次的ID和上次的ID不一样则为true
        // Null and empty ids are both normalized to "", so a missing id compares equal to an empty
        // one.
        val newId = if (TextUtils.isEmpty(info.id)) "" else info.id
        val currentId = if (TextUtils.isEmpty(this.userInfo?.id)) "" else this.userInfo?.id
        // With no profile in memory, the save always counts as a change. Example: a previous id
        // "42", new id "42" and last alias "42" cause no rebind, but if the last alias is "" the
        // alias is rebound anyway.
        if (this.userInfo == null) {
            userIdChanged = true
        } else {
            //上次的ID和本次的ID不相同，则为true
            userIdChanged = (currentId != newId)
        }
        val pushAlias = newId
        val lastSuccessAlias =
            TPUtils.get(context, "last_success_push_alias", "")
        TPUtils.put(context, "user_info", GsonUtils.formatString(info));

        this.userInfo = info

        ULog.d("userIdChanged: $userIdChanged, pushAlias: $pushAlias, lastSuccessAlias:$lastSuccessAlias")

        //绑定用户和别名
        if (userIdChanged || newId != lastSuccessAlias) {
            updatePushAlias(context, info)
        }
    }

    private fun updatePushAlias(context: Context, userInfo: UserInfo) {
        // A random sequence number from 1 up to Int.MAX_VALUE tags this push request. An empty id
        // deletes the alias instead of setting it, so a profile without an id unbinds the device.
        val seq = ThreadLocalRandom.current().nextInt(1, Int.MAX_VALUE);
        val pushAlias = if (TextUtils.isEmpty(userInfo.id)) "" else userInfo.id
        if (TextUtils.isEmpty(pushAlias)) {
            JPushInterface.deleteAlias(context, seq);
        } else {
            JPushInterface.setAlias(context, seq, pushAlias);
        }
        ULog.d("seq: $seq" + "pushAlias: $pushAlias")
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(context: Context): UserInfo{
        // Always reloads from storage, overwriting the in-memory profile. When parsing returns
        // null, a UserInfo with all eight fields empty is used instead, so the result is never
        // null.
        userInfo = GsonUtils.getObject(
            TPUtils.get(
                context,
                "user_info", ""
            ), UserInfo::class.java
        )
        if (userInfo == null) {
            userInfo = UserInfo("", "", "", "", "", "", "", "")
        }
        return userInfo!!
    }
}
