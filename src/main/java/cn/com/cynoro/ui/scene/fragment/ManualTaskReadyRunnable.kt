package cn.com.cynoro.ui.scene.fragment

import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus

internal class SmartManualFragmentOnExecuteSmartManualTaskSuccessInlinedLetLambda1x1 internal constructor(
    private val owner: SmartManualFragmentOnExecuteSmartManualTaskSuccessInlinedLetLambda1
) : Runnable {
    override fun run() {
        owner.fragment.adapter?.setTaskStatus(owner.id, SmartManualTaskStatus.Ready)
    }
}
