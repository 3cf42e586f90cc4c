/*
 * Runs an automatic device connection behind a progress ring that advances once a second.
 * Attaching to the window creates an AddDevicePresenter, and a Handler ticks the ring and fires
 * addDevice on the second tick. Acting as the presenter's View, the dialog passes a returned
 * device to the listener, or on failure shows a toast and dismisses. Detaching clears pending
 * ticks and detaches the presenter.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.widget.ImageView
import cn.com.cynoro.tool.dialog.CommonDialog
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.contract.AddDeviceContract
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.presenter.AddDevicePresenter
import com.github.ring.CircleProgress
import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.RxLifecycle
import io.reactivex.rxjava3.core.Observable

/**
 * 设备自动连接弹窗
 */
class AutoFindDeviceConnectDialog(context: Context, var deviceId: String, var familyId: String,
                                  var productId: String) : CommonDialog(context, R.layout.confignet_dialog_auto_find_device_connect, DensityUtils.dp2px(300f)) , AddDeviceContract.View {

    private var presenter: AddDevicePresenter? = null
    /**
     * The handler uses the looper of the thread that builds the dialog. Each UPDATE posts the next
     * one, so the ticks keep themselves going.
     */
    private var handler : Handler? = Handler(Handler.Callback {
        when (it.what) {
            MSG_START_PROGRESS -> {
                curProgress = 0
                handler?.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000)
            }

            MSG_UPDATE_PROGRESS -> {
                curProgress++
                findViewById<CircleProgress>(R.id.auto_find_device_connect_progress).progress = curProgress

                // START is sent at attach, so progress reaches 1 after about 1 s and 2 after about
                // 2 s, when addDevice fires. At 99 no next tick is posted, so the ring stops
                // there.
                when(curProgress) {
                    2 -> {
                        //更新第一个指示图
                        findViewById<ImageView>(R.id.iv_auto_find_step_found).isSelected = true
                        // Passes empty networkConfigModel and mac; the result returns through
                        // onAddDeviceSuccess or onAddDeviceFailed.
                        presenter?.addDevice(deviceId, familyId, productId, "", "")
                        handler?.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000)
                    }
                    99 -> {

                    }
                    else -> handler?.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000)
                }
            }
        }

        // Returning false leaves the message unhandled by the callback, so Handler.handleMessage
        // also runs.
        false
    })
    private var listener: OnConnectStatusChangeListener? = null
    private var curProgress = 0

    init {
        findViewById<ImageView>(R.id.iv_auto_find_device_connect_close).setOnClickListener { dismiss() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Keeps a repeated attach from creating a second presenter or restarting the ticks while a
        // presenter exists.
        if(presenter == null) {
            presenter = AddDevicePresenter()
            presenter?.attachView(this)

            handler?.sendEmptyMessage(MSG_START_PROGRESS)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending ticks before nulling the handler, so no queued UPDATE can call addDevice
        // after the presenter is detached.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        presenter?.detachView()
        presenter = null
    }

    fun setOnConnectStatusChangeListener(listener: OnConnectStatusChangeListener) {
        this.listener = listener
    }

    /**
     * A null device is ignored, and if no listener is set the success is dropped too.
     */
    override fun onAddDeviceSuccess(device: HomeDevice?) {
        device?.run {
            listener?.onConnectSuccess(this)
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDeviceActiveStateFailed(result: DeviceActiveResult) {
    }

    override fun onDeviceActiveStateSuccess(result: DeviceActiveResult) {
    }

    override fun onQueryDeviceActiveStateError(e: String?) {
    }

    /**
     * Observable.never emits nothing, so this transformer never ends a stream because of
     * lifecycle.
     */
    override fun <T : Any?> bindToLife(): LifecycleTransformer<T> {
        return RxLifecycle.bind(Observable.never<Any>())
    }

    /**
     * Dismissing also leads to onDetachedFromWindow, which stops the ticks.
     */
    override fun onAddDeviceFailed(errMsg: String, deviceId: String) {
        ToastUtils.showShort(context, errMsg)
        dismiss()
    }

    override fun onDeviceConnectTokenFailed(e: String?) {
    }

    override fun onDeviceConnectTokenSuccess(token: String) {
    }

    override fun onModifyDeviceNameFailed(errMsg: String?) {
        errMsg?.run {
            ToastUtils.showShort(context, this)
        }
    }

    /**
     * This view exposes no Activity, so callers of getActivity get null.
     */
    override fun getActivity(): Activity? {
        return null
    }

    interface OnConnectStatusChangeListener {
        /**
         * 设备连接成功
         */
        fun onConnectSuccess(device: HomeDevice)
    }

    companion object {
        const val MSG_START_PROGRESS = 1
        const val MSG_UPDATE_PROGRESS = 2
    }
}
