/*
 * Dialog with a title that wraps a WifiInputView and calls its requestPermission each time show
 * runs, after the dialog has been shown.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.widget.WifiInputView

/**
 * @description 输入wifi信息弹窗
 **/
class WifiInputDialog(context: Context) : CommonCenterDialog(context) {

    init {
        setDialogTitle(R.string.wifi_input_dialog_title)
    }

    override fun show() {
        super.show()
        findViewById<WifiInputView>(R.id.wifi_input_view).requestPermission()
    }
}
