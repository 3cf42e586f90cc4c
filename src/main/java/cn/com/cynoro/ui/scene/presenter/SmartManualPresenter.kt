/*
 * Forwards manual-scene list and execute requests to GetSmartCommonApiManager and maps each
 * callback onto SmartManualContract.View, which may be null.
 */
package cn.com.cynoro.ui.scene.presenter

import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.ui.scene.contract.SmartManualContract
import cn.com.cynoro.ui.scene.entity.SmartManualItem
import cn.com.cynoro.ui.scene.manager.GetSmartCommonApiManager

class SmartManualPresenter : BasePresenter<SmartManualContract.View>(), SmartManualContract.Presenter {

    override fun getManualList(familyId: String) {
        GetSmartCommonApiManager.getSmartManualList(familyId, object : GetSmartCommonApiManager.GetSmartManualListCallback {
            override fun onSuccess(data: BaseResponse<MutableList<SmartManualItem>>?) {
                // Only the data field reaches the view. It is null when the response or its data
                // is null.
                view?.onGetManualListSuccess(data?.data)
            }

            // The list request never triggers this method, so it just falls through to the empty
            // default.
            override fun onExecuteSmartManualTaskSuccess(data: BaseResponse<Any>) {
                super.onExecuteSmartManualTaskSuccess(data)
            }

            override fun onError(errMsg: String) {
                view?.onGetManualListFailed(errMsg)
            }
        })
    }

    override fun executeSmartManualTask(id: String) {
        GetSmartCommonApiManager.executeSmartManualTask(id, object : GetSmartCommonApiManager.GetSmartManualListCallback {
            override fun onSuccess(data: BaseResponse<MutableList<SmartManualItem>>?) {
                super.onSuccess(data)
            }

            override fun onExecuteSmartManualTaskSuccess(data: BaseResponse<Any>) {
                // The view gets the task id captured here instead of the server response, so it
                // can update that one item.
                view?.onExecuteSmartManualTaskSuccess(id)
            }

            override fun onError(errMsg: String) {
                view?.onExecuteSmartManualTaskFailed(id, errMsg)
            }
        })
    }

}
