/*
 * Declares the MVP contract for the main page: the presenter loads red-point data and checks for
 * Rn updates, and the view receives RnUpdateInfo results.
 */
package cn.com.cynoro.iot.page.main.contract

import android.app.Activity

import cn.com.cynoro.iot.entity.RnUpdateInfo
import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

interface MainContract {
    interface View : IView {
        fun onRnUpdateInfoSuccess(info: RnUpdateInfo)
    }

    interface Presenter : IPresenter<View> {
        fun getRedPoint()

        fun getRnUpdateInfo(context: Activity, moduleId: String, mainComponentName: String)
    }
}
