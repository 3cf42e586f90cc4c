/*
 * Loads and toggles automatic scenes for a SmartAutoContract.View. Both requests are bound to the
 * view's lifecycle through bindToLife and switched with Transformer. Every result goes back
 * through view, which may be null by then.
 */
package cn.com.cynoro.ui.scene.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.scene.api.SceneServiceApi
import cn.com.cynoro.ui.scene.contract.SmartAutoContract
import cn.com.cynoro.ui.scene.entity.SmartAutoItem
import com.google.gson.Gson
import com.google.gson.JsonObject

class SmartAutoPresenter : BasePresenter<SmartAutoContract.View>(), SmartAutoContract.Presenter {


    override fun getAutoList(familyId: String) {
        CynoroNetClient.getInstance().config()
            .createApi("", ConfigUtil.sceneBaseUrl, SceneServiceApi::class.java)
            .getSmartAutoList(familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<JsonObject>>>(true) {
                override fun onError(errorMsg: String) {
                    view?.onGetAutoListFailed(errorMsg)
                }

                // Each raw JsonObject is parsed into a SmartAutoItem, and its text is kept in
                // originJson so the unmodified server JSON stays with the item.
                override fun onSuccess(data: BaseResponse<MutableList<JsonObject>>?) {
                    val resultList = mutableListOf<SmartAutoItem>()
                    try {
                        data?.data?.forEach {
                            val smartAutoItem = Gson().fromJson(it.toString(), SmartAutoItem::class.java)
                            smartAutoItem.originJson = it.toString()
                            resultList.add(smartAutoItem)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        resultList.clear()
                    }
                    view?.onGetAutoListSuccess(resultList)
                }
            })
    }

    /**
     * Only id and familyId go to the server. isOn is kept only to hand back on failure, so the
     * view knows which state was requested.
     */
    override fun switchAutoItem(id: String, familyId: String, isOn: Boolean) {
        CynoroNetClient.getInstance().config()
            .createApi("", ConfigUtil.sceneBaseUrl, SceneServiceApi::class.java)
            .switchSmartAutoOnOff(id, familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onError(errorMsg: String) {
                    view?.onSwitchAutoItemFailed(id, isOn, errorMsg)
                }

                override fun onSuccess(data: BaseResponse<Any>) {
                    view?.onSwitchAutoItemSuccess(id)
                }
            })
    }

}
