/*
 * Dialog for editing a device name in an EditText: setContent fills the field and puts the cursor
 * at its end, show focuses the field and opens the keyboard, and getNewName returns the text
 * exactly as typed, untrimmed.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import android.widget.EditText
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.KeyboardUtils
import cn.com.cynoro.ui.config.net.R

/**
 * @description 编辑设备名称
 **/
class EditDeviceNameDialog(context: Context) : CommonCenterDialog(context) {

    init {
        setDialogTitle(R.string.edit_device_name_dialog_title)
    }

    fun getNewName(): String {
        return findViewById<EditText>(R.id.et_edit_device_name).text.toString()
    }

    /**
     * Focus and keyboard are requested only after super.show(), once the dialog is showing.
     */
    override fun show() {
        super.show()
        findViewById<EditText>(R.id.et_edit_device_name).requestFocus()
        KeyboardUtils.showKeyboard(context)
    }

    /**
     * The cursor goes to the end so typing appends. For example, "Lamp" has length 4, so the
     * cursor sits after the fourth character.
     */
    fun setContent(name: String) {
        findViewById<EditText>(R.id.et_edit_device_name).setText(name)
        findViewById<EditText>(R.id.et_edit_device_name).setSelection(name.length)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

}
