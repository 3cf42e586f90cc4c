package cn.com.cynoro.ui.scene.fragment

import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus

internal class SmartManualFragmentOnExecuteSmartManualTaskSuccessInlinedLetLambda1(
    val fragment: SmartManualFragment,
    val id: String,
    val startTime: Long?,
) : Runnable {
    override fun run() {
        fragment.adapter?.setTaskStatus(id, SmartManualTaskStatus.Success)
        fragment.handler?.postDelayed(SmartManualFragmentOnExecuteSmartManualTaskSuccessInlinedLetLambda1x1(this), 1500)
    }
}
