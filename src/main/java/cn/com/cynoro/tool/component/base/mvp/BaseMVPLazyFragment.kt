/*
 * Lazy-fragment version of the presenter base: initData creates and attaches the presenter, and
 * onDestroyView detaches it, so the presenter is tied to the fragment's view rather than to the
 * fragment itself.
 */
package cn.com.cynoro.tool.component.base.mvp

import cn.com.cynoro.tool.component.base.BaseLazyFragment
import com.trello.rxlifecycle4.LifecycleTransformer

abstract class BaseMVPLazyFragment<V : IView, P : IPresenter<in V>> : BaseLazyFragment(), IView {

    protected lateinit var mPresenter: P

    abstract fun createPresenter(): P

    override fun initData() {
        mPresenter = createPresenter()
        mPresenter.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The catch also covers an mPresenter that was never assigned because initData did not
        // run.
        try {
            mPresenter.detachView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> bindToLife(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }
}
