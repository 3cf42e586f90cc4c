package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import cn.com.cynoro.tool.dialog.CommonCenterDialog

/**
 * 删除设备确认弹窗
 */
class DeleteDeviceConfirmDialog(context: Context) : CommonCenterDialog(context)
