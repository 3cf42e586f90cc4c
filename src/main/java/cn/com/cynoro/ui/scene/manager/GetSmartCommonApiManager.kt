/*
 * Sends three scene-service requests, each through a SceneServiceApi created for
 * ConfigUtil.sceneBaseUrl, moved onto Transformer.switchSchedulers and subscribed with a
 * CustomCommonObserver. The list and execute requests report through the shared
 * GetSmartManualListCallback, and the not-recommended request reports through an optional
 * ResultReceiver. The object keeps no state between calls.
 */
package cn.com.cynoro.ui.scene.manager

import android.os.Bundle
import android.os.ResultReceiver
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.scene.api.SceneServiceApi
import cn.com.cynoro.ui.scene.entity.SceneLinkInfo
import cn.com.cynoro.ui.scene.entity.SmartManualItem
import com.google.gson.reflect.TypeToken

object GetSmartCommonApiManager {

    /**
     * Every method has an empty default body, so both requests can share one callback type and
     * each caller overrides only the method its request triggers.
     */
    interface GetSmartManualListCallback {
        fun onSuccess(data: BaseResponse<MutableList<SmartManualItem>>?) {}
        fun onExecuteSmartManualTaskSuccess(data: BaseResponse<Any>) {}
        fun onError(errMsg: String) {}
    }

    /**
     * Fetches the manual scenes of familyId and passes the whole response, which may be null, to
     * callback.onSuccess. Failures go to callback.onError.
     */
    fun getSmartManualList(
        familyId: String,
        callback: GetSmartManualListCallback,
    ) {
        CynoroNetClient.getInstance().config()
            .createApi("", ConfigUtil.sceneBaseUrl, SceneServiceApi::class.java)
            .getSmartManualList(familyId)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<SmartManualItem>>>(true) {
                override fun onError(errMsg: String) {
                    callback.onError(errMsg)
                }

                override fun onSuccess(data: BaseResponse<MutableList<SmartManualItem>>?) {
                    callback.onSuccess(data)
                }
            })
    }

    /**
     * Runs the manual task with this id. Success reaches onExecuteSmartManualTaskSuccess and never
     * onSuccess.
     */
    fun executeSmartManualTask(
        id: String,
        callback: GetSmartManualListCallback,
    ) {
        CynoroNetClient.getInstance().config()
            .createApi("", ConfigUtil.sceneBaseUrl, SceneServiceApi::class.java)
            .executeSmartManualTask(id)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onError(errMsg: String) {
                    callback.onError(errMsg)
                }

                override fun onSuccess(data: BaseResponse<Any>) {
                    callback.onExecuteSmartManualTaskSuccess(data)
                }
            })
    }

    /**
     * Takes the recommended scenes as a JSON array in jsonData, collects their recommendSceneId
     * values and posts them together with familyId.
     */
    fun addNotRecommendScene(
        familyId: String,
        jsonData: String?,
        callback: ResultReceiver?,
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        val recommendSceneIdList: MutableList<String> = mutableListOf()
        val recommendList: List<SceneLinkInfo> = GsonUtils.getArrayList(jsonData, object : TypeToken<MutableList<SceneLinkInfo>>() {}.type)
        recommendList.forEach { recommendInfo: SceneLinkInfo ->
            recommendSceneIdList.add(recommendInfo.recommendSceneId!!)
        }
        // The id list goes into the map as the string returned by GsonUtils.formatString, not as a
        // list.
        map["recommendSceneIdList"] = GsonUtils.formatString(recommendSceneIdList)
        CynoroNetClient.getInstance().config()
            .createApi("", ConfigUtil.sceneBaseUrl, SceneServiceApi::class.java)
            .addNotRecommendScene(map)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onError(errMsg: String) {
                    ULog.d("${javaClass.name}", "忽略推荐场景弹窗失败....." + errMsg)
                    // A null receiver means no result is delivered. Otherwise a failure sends code
                    // -1 with the message under extra_error_msg.
                    callback?.send(-1, Bundle().apply { putString("extra_error_msg", errMsg) })
                }

                override fun onSuccess(data: BaseResponse<Any>) {
                    ULog.d("${javaClass.name}", "忽略推荐场景弹窗成功.....")
                    // Success sends code 0 with no Bundle, so the receiver must not read extras
                    // for this code.
                    callback?.send(0, null)
                }
            })
    }
}
