/*
 * Runs the main page's background requests. getRedPoint fetches red-point data, stores it in the
 * service at /cynoRoMine/MineService and then tells that service it changed. getRnUpdateInfo asks
 * the service at /cynoRoRN/RnUsacentService to check a module's server version. The shared set
 * isRequestRnUpdateModules holds a module until its result arrives through a ResultReceiver on
 * mHandler. detachView discards mHandler's pending messages and drops the handler.
 */
package cn.com.cynoro.iot.page.main.presenter

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.iot.entity.RedPointResp
import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.iot.page.main.contract.MainContract
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver

import java.util.HashSet

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {
    private var mHandler: MainHandler? = MainHandler()

    override fun getRedPoint() {
        CynoroNetClient.createApi(ApiService::class.java).getRedPoint()
                .compose(view?.bindToLife())
                .compose(Transformer.switchSchedulers())
                .subscribe(object : CustomCommonObserver<BaseResponse<RedPointResp>>(true) {
                    override fun onSuccess(data: BaseResponse<RedPointResp>?) {
                        // Nothing is updated unless data and readPointVo are both non-null.
                        if (data != null && data.data != null && data.data!!.readPointVo != null) {
                            (ArouterHelper.getInstance().buildService(context!!, "/cynoRoMine/MineService") as ICynoRoService)
                                    .setRedPoint(data.data!!.readPointVo!!.Message!!)
                            (ArouterHelper.getInstance().buildService(context, "/cynoRoMine/MineService") as ICynoRoService)
                                    .redPointChanged()
                        }
                    }

                    // Failures are ignored, so the current red point stays as it is.
                    override fun onError(errorMsg: String?) {}
                })
    }

    override fun getRnUpdateInfo(context: Activity, moduleId: String, mainComponentName: String) {
        // Two guards skip the request: a check for this module that is already in flight in this
        // process, or an update that the Rn service reports as running.
        if (isRequestRnUpdateModules.contains(moduleId)) {
            ULog.d("当前正在请求rn接口更新，忽略 $moduleId")
            return
        }

        val rnService = ArouterHelper.getInstance().buildService(context, "/cynoRoRN/RnUsacentService") as ICynoRoService
        if (rnService.isUpdating(context, moduleId)) {
            ULog.d("当前正在进行rn更新，忽略 $moduleId")
            return
        }

        // 请求结束后从正在请求的模块中移除
        isRequestRnUpdateModules.add(moduleId)
        // The module stays in the set until the service delivers a result, whatever resultCode it
        // carries. The callback is dispatched through mHandler, which is bound to the main looper.
        rnService.checkServerVersion(context, moduleId, mainComponentName, true, object : ResultReceiver(mHandler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)
                isRequestRnUpdateModules.remove(moduleId)
            }
        })
    }

    override fun detachView() {
        super.detachView()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }

    private inner class MainHandler : Handler(Looper.getMainLooper())

    companion object {
        /**
         * Lives in the companion object, so every MainPresenter shares it and it outlives
         * detachView.
         */
        var isRequestRnUpdateModules = HashSet<String>()

    }
}
