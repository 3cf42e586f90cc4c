/*
 * Dialog for editing a share remark. setRemarks fills the field and returns the dialog so calls
 * can be chained, and show focuses the field and opens the keyboard once the dialog is showing.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import android.widget.EditText
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.KeyboardUtils
import cn.com.cynoro.ui.config.net.R

/**
 * @description 设置用户备注弹窗
 **/
class ShareRemarkEditDialog(context: Context) : CommonCenterDialog(context) {

    /**
     * A null remark clears the field and puts the cursor at position 0.
     */
    fun setRemarks(remark: String?) : ShareRemarkEditDialog {
        findViewById<EditText>(R.id.et_share_remark).setText(remark)
        findViewById<EditText>(R.id.et_share_remark).setSelection(remark?.length ?: 0)
        return this
    }

    /**
     * The text is returned untrimmed.
     */
    fun getRemark(): String {
        return findViewById<EditText>(R.id.et_share_remark).text.toString()
    }

    override fun show() {
        super.show()
        findViewById<EditText>(R.id.et_share_remark).requestFocus()
        KeyboardUtils.showKeyboard(context)
    }
}
