/*
 * Exposes scene-module actions to other modules through ICynoRoService. Running a manual scene
 * goes through GetSmartCommonApiManager, and the outcome is reported back as ResultReceiver codes.
 * The family-change, recommendation and list-refresh calls only post EventBus events for their
 * subscribers. homeFamilyChangeEvent is posted sticky, while the other events reach only
 * subscribers that are registered at that moment.
 */
package cn.com.cynoro.ui.scene.serviceImpl

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver

import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.ui.scene.event.HomeFamilyChangeEvent
import cn.com.cynoro.ui.scene.event.RefreshFromHomeSmartSceneEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartAutoListEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartManualListEvent
import cn.com.cynoro.ui.scene.manager.GetSmartCommonApiManager

import org.greenrobot.eventbus.EventBus

/**
 * 场景模块对外服务（/cynoRoScene/SceneService）
 */
class SceneService : ICynoRoService {

    var mContext: Context? = null

    override fun init(context: Context?) {
        mContext = context
    }

    /**
     * 执行手动场景，结果通过 resultReceiver 回调：0 成功，-1 失败（extra_error_msg 为失败信息）
     */
    override fun executeSmartManualTask(id: String?, resultReceiver: ResultReceiver?) {
        // A null or empty id fails at once with code -1 and a null bundle, so receivers must
        // accept null resultData.
        if (id.isNullOrEmpty()) {
            resultReceiver?.send(-1, null)
            return
        }
        GetSmartCommonApiManager.executeSmartManualTask(id, object : GetSmartCommonApiManager.GetSmartManualListCallback {
            override fun onExecuteSmartManualTaskSuccess(data: BaseResponse<Any>) {
                resultReceiver?.send(0, null)
            }

            override fun onError(errMsg: String) {
                ULog.d("SceneService", "executeSmartManualTask $id failed: $errMsg")
                // The failure text travels under extra_error_msg. When resultReceiver is null, the
                // failure shows only in the debug log.
                resultReceiver?.send(-1, Bundle().apply { putString("extra_error_msg", errMsg) })
            }
        })
    }

    /**
     * 首页切换了家庭（粘性事件，智能页创建后也能收到）
     */
    override fun homeFamilyChangeEvent() {
        EventBus.getDefault().postSticky(HomeFamilyChangeEvent())
    }

    /**
     * 首页拿到了新的推荐场景
     */
    override fun onChangeRecommendScene(json: String?) {
        // This is a plain post, not a sticky one, so a screen that registers later never sees this
        // json.
        EventBus.getDefault().post(RefreshFromHomeSmartSceneEvent(json))
    }

    override fun refreshSmartManualListEvent() {
        EventBus.getDefault().post(RefreshSmartManualListEvent())
    }

    override fun refreshSmartAutoListEvent() {
        EventBus.getDefault().post(RefreshSmartAutoListEvent())
    }
}
