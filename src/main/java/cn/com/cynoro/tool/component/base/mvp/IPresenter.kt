/*
 * Contract for a presenter bound to one view: attach, detach, and query the current view and its
 * context, either of which may be null.
 */
package cn.com.cynoro.tool.component.base.mvp

import android.content.Context

interface IPresenter<V : IView> {

    /**
     * 管理view
     * @param view
     */
    fun attachView(view: V)

    fun detachView()

    fun isViewAttached(): Boolean

    fun getView(): V?

    /**
     * 获取上下文
     */
    fun getContext(): Context?
}
