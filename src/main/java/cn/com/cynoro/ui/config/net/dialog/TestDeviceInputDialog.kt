/*
 * Test-only dialog that collects a device ID and a product ID. It cannot be cancelled, and its
 * left button just dismisses it. The right button checks that both fields are non-empty. If either
 * is empty it shows a toast and the dialog stays open; otherwise it passes both values to the
 * listener and then dismisses.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.ClearEditText
import cn.com.cynoro.ui.config.net.R

class TestDeviceInputDialog(context: Context) : CommonCenterDialog(context) {
    /**
     * Optional. If it is null, confirming still dismisses the dialog.
     */
    private var inputListener: OnDeviceInputFinishListener? = null

    fun setInputListener(listener: OnDeviceInputFinishListener?) { inputListener = listener }

    init {
        setDialogTitle("输入设备信息（测试）")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setLeftBtn(R.string.cancel, object : OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                dismiss()
            }
        })
        setRightBtn(R.string.confirm, object : OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                val deviceId = findViewById<ClearEditText>(R.id.et_test_device_id).text.toString()
                val productId = findViewById<ClearEditText>(R.id.et_test_product_id).text.toString()
                // isEmpty only tests for zero length, so input made only of spaces is accepted.
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(productId)) {
                    ToastUtils.showShort(dialog.context, "请输入信息")
                    // This return only leaves the click handler, so the dialog stays open for the
                    // user to correct the input.
                    return
                }
                // The listener is notified before the dismiss call.
                inputListener?.onDeviceInputFinish(deviceId, productId)
                dismiss()
            }
        })
    }

    override fun show() {
        super.show()
    }

    interface OnDeviceInputFinishListener {
        fun onDeviceInputFinish(deviceId: String, productId: String)
    }

}
