/*
 * Holds the attached view only through a WeakReference, so a presenter kept alive by pending work
 * does not keep the page alive. attachView must run before any other member because viewReference
 * is lateinit. After detachView clears the reference, getView and getContext return null and
 * isViewAttached returns false.
 */
package cn.com.cynoro.tool.component.base.mvp

import android.content.Context
import com.trello.rxlifecycle4.LifecycleTransformer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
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

    // 子类既用 getView()/getContext() 也用 view/context
    val view: V? @JvmName("view") get() = getView()
    /**
     * The context is the view's activity, so it is null once the view is detached or collected.
     */
    val context: Context? @JvmName("context") get() = getContext()

    // compose(view?.bindToLife())：页面已解绑（view 为 null）时不绑定生命周期
    protected fun <T : Any> Observable<T>.compose(transformer: LifecycleTransformer<T>?): Observable<T> =
        if (transformer == null) this else compose(transformer as ObservableTransformer<T, T>)
}
