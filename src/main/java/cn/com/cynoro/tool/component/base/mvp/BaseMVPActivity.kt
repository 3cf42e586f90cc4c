/*
 * Base activity that creates its presenter during initData, attaches itself as the view, and
 * detaches the presenter in onDestroy. Loading and lifecycle-binding calls from the presenter are
 * routed to helpers inherited from BaseActivity, so a subclass only supplies createPresenter.
 */
package cn.com.cynoro.tool.component.base.mvp

import android.app.Activity
import cn.com.cynoro.tool.component.base.BaseActivity
import com.trello.rxlifecycle4.LifecycleTransformer

abstract class BaseMVPActivity<V : IView, P : IPresenter<in V>> : BaseActivity(), IView {

    protected lateinit var mPresenter: P

    abstract fun createPresenter(): P

    override fun initData() {
        super.initData()
        // super.initData() runs first, so mPresenter is not yet assigned while the parent
        // initializes.
        mPresenter = createPresenter()
        mPresenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        // If onDestroy runs before initData assigned mPresenter, the lateinit read throws, and the
        // exception is caught here.
        try {
            mPresenter.detachView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun <T> bindToLife(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }

    override fun getActivity(): Activity {
        return this
    }
}
