package cn.com.cynoro.tool.component.base.mvp

import android.content.Context
import java.lang.ref.WeakReference

abstract class BasePresenter<V : IView> : IPresenter<V> {

    private lateinit var viewReference: WeakReference<V>

    override fun attachView(view: V) {
        viewReference = WeakReference(view)
    }

    override fun detachView() {
        viewReference.clear()
    }

    override fun isViewAttached(): Boolean {
        return viewReference.get() != null
    }

    override fun getView(): V? {
        return viewReference.get()
    }
    override fun getContext(): Context? {
        return viewReference.get()?.getActivity()
    }
}
