/*
 * Operations a presenter may call on its view: show or hide the loading UI, bind Rx streams to the
 * lifecycle, and reach the activity.
 */
package cn.com.cynoro.tool.component.base.mvp

import android.app.Activity
import com.trello.rxlifecycle4.LifecycleTransformer

interface IView {

    fun showLoading()

    fun dismissLoading()

    fun <T> bindToLife(): LifecycleTransformer<T>

    fun getActivity(): Activity?
}
