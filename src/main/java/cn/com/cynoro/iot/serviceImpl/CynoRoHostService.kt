/*
 * Implements ICynoRoService for the host app, mostly by delegating. Update checks and downloads go
 * to AppUpdateHelper, and headers and H5 URLs come from utility classes. Red-point and home-tab
 * changes are broadcast as EventBus events. handlePushInfo turns a push JSON payload into an
 * Activity launch and asks the login service whether the payload's type is known.
 * openAlexaAppToAppUrl fetches Alexa URLs before opening them, and setFamilyInfo parses JSON into
 * HostHelper.curFamilyInfo.
 */
package cn.com.cynoro.iot.serviceImpl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.iot.MainApplication
import cn.com.cynoro.iot.entity.AppUpdateInfo
import cn.com.cynoro.iot.entity.FamilyInfo
import cn.com.cynoro.iot.entity.PushInfo
import cn.com.cynoro.iot.event.RefreshRedPonitEvent
import cn.com.cynoro.iot.event.SwitchHomeTabEvent
import cn.com.cynoro.iot.page.main.SplashActivity
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.iot.update.helper.AppUpdateHelper
import cn.com.cynoro.iot.utils.AppUtils
import cn.com.cynoro.iot.utils.HostHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.alexa.api.AlexaServiceApi
import cn.com.cynoro.ui.alexa.entity.AlexaGetUrl
import cn.com.cynoro.ui.alexa.utils.AlexaHelper
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.component.AppHolder

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

class CynoRoHostService : ICynoRoService {
    fun getBaseH5Url(relativeUrl: String): String {
        return ConfigUtil.getBaseH5Url(relativeUrl)
    }

    override fun checkAppUpdateInfo() {
        AppUpdateHelper.checkAppUpdateInfo()
    }

    override fun releaseApkDownload() {
        AppUpdateHelper.release()
    }

    /**
     * Returns a fixed value; no configuration is consulted.
     */
    override fun getSERVICE_ENV(): String {
        return "ONLINE"
    }

    override fun handlePushInfo(json: String?) {
        try {
            // A null parse result ends the method here without launching anything. Any exception
            // thrown is caught below and only printed.
            val pushInfo = GsonUtils.getObject(json, PushInfo::class.java) ?: return
            val activity = AppHolder.getCurrentActivity()?.get()
            // 没有当前页面时（如应用已在后台被回收），用 Application 启动闪屏页
            val context: Context = activity ?: MainApplication.instance ?: return
            // A finishing Activity is treated like a missing one, so the launch goes to
            // SplashActivity; only a live Activity targets MainActivity.
            val intent: Intent = if (activity == null || activity.isFinishing) {
                Intent(context, SplashActivity::class.java)
            } else {
                Intent(context, MainActivity::class.java)
            }
            // 携带推送消息
            val bundle = Bundle()
            val cynoRoService = ArouterHelper.getInstance()
                    .buildService(context, "/cynoRoLogin/LoginService") as ICynoRoService
            val isKnownType = cynoRoService.isKnownType(json)
            // Unknown types still launch the screen, but with an empty bundle and no push data.
            if (isKnownType) {
                bundle.putSerializable("extra_push_info", pushInfo)
            }
            intent.putExtras(bundle)
            // 清栈启动
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun openAlexaAppToAppUrl(context: Context?) {
        context ?: return
        CynoroNetClient.createApi(AlexaServiceApi::class.java).alexaGetUrl()
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<AlexaGetUrl>>(true) {
                override fun onSuccess(data: BaseResponse<AlexaGetUrl>?) {
                    // A missing response body opens nothing; absent URL fields are passed as empty
                    // strings.
                    val urls = data?.data ?: return
                    AlexaHelper.openAlexaAppToAppUrl(context, urls.alexaAppUrl ?: "", urls.lwaFallbackUrl ?: "")
                }

                override fun onError(errorMsg: String?) {
                    ULog.e("获取Alexa授权地址失败：$errorMsg")
                }
            })
    }

    override fun redPointChanged() {
        EventBus.getDefault().post(RefreshRedPonitEvent())
    }

    override fun getBaseHeaders(): HashMap<String, String>? {
        return AppUtils.getBaseHeaders()
    }

    /**
     * pageIndex is forwarded unchanged, and no range check is done here.
     */
    override fun switchHomeTabEvent(pageIndex: Int) {
        EventBus.getDefault().post(SwitchHomeTabEvent(pageIndex))
    }

    override fun handleAppUpdateInfo(updateInfoJson: String) {
        try {
            if (updateInfoJson.isEmpty()) {
                return
            }
            // Parsing and handling run later on the main looper, whatever thread calls this. The
            // try block covers only the scheduling, and an unparseable payload simply returns
            // inside the runnable.
            val mainHandler = Handler(Looper.getMainLooper())
            val myRunnable: Runnable = object : Runnable {
                override fun run() {
                    val appUpdateInfo = GsonUtils.getObject(updateInfoJson, AppUpdateInfo::class.java) ?: return
                    AppUpdateHelper.handleAppUpdateInfo(appUpdateInfo, true)
                }
            }
            mainHandler.post(myRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setFamilyInfo(jsonData: String?) {
        // Null or empty JSON clears the current family; otherwise the parsed FamilyInfo replaces
        // it.
        if (TextUtils.isEmpty(jsonData)) {
            HostHelper.curFamilyInfo = null
        } else {
            HostHelper.curFamilyInfo = GsonUtils.getObject(jsonData, FamilyInfo::class.java)
        }
    }
}
