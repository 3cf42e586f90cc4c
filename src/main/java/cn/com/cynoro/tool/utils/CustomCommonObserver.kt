/*
 * Observer that shows a loading dialog on subscribe when asked to, and dismisses it on onNext or
 * onError. A BaseResponse with a nonzero code is turned into an error carrying its message. Every
 * other value goes to onSuccess.
 */
package cn.com.cynoro.tool.utils

import android.os.Looper
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.dialog.DialogHelper
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 业务请求观察者：可显示加载框；BaseResponse 的 code 不为 0 时按失败处理（onError(message)）
 */
abstract class CustomCommonObserver<T>(private val showLoading: Boolean = false) : CommonObserver<T>() {

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        // 加载框只能在主线程创建（定时轮询等在后台线程发起的请求不显示）
        if (showLoading && Looper.myLooper() == Looper.getMainLooper()) DialogHelper.showLoadingDialog(AppHolder.getCurrentActivity()?.get())
    }

    override fun onNext(t: T) {
        // Dismisses the dialog before dispatching, so onSuccess and the error path both run with
        // the dialog already closed.
        if (showLoading) DialogHelper.dismissLoadingDialog()
        // Code 0 is success. Any other code, such as 401, is routed to onError with the response's
        // message.
        if (t is BaseResponse<*> && t.code != 0) onError(t.message) else onSuccess(t)
    }

    override fun onError(e: Throwable) {
        if (showLoading) DialogHelper.dismissLoadingDialog()
        super.onError(e)
    }
}
