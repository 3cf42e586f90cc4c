/*
 * Defines the MVP pair for manual scenes: the presenter lists a family's manual items and runs one
 * by id, and each outcome goes to a success or failure view callback.
 */
package cn.com.cynoro.ui.scene.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.scene.entity.SmartManualItem

interface SmartManualContract {

    interface View : IView {

        fun onGetManualListSuccess(list: MutableList<SmartManualItem>?)

        fun onGetManualListFailed(e: String?)

        fun onExecuteSmartManualTaskSuccess(id: String)

        fun onExecuteSmartManualTaskFailed(id: String, e: String?)

    }

    interface Presenter : IPresenter<View> {

        fun getManualList(familyId: String)

        fun executeSmartManualTask(id: String)

    }

}
