/*
 * Pairs a view and presenter that load a family's recommended scenes for a room, with a nullable
 * family id, and report the result or an error message.
 */
package cn.com.cynoro.ui.scene.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.scene.entity.RecommendSceneInfo

interface SmartContract {

    interface View : IView {

        fun onGetFamilyHomePageSuccess(familyId: String, data: RecommendSceneInfo?)

        fun onGetFamilyHomePageFailed(errorMsg: String?)

    }

    interface Presenter : IPresenter<View> {

        fun familyHomePage(familyId: String?, roomId: String)

    }

}
