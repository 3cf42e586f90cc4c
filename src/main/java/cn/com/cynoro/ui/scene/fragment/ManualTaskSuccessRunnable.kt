/*
 * Sets the task's adapter status to Success, then posts a ManualTaskReadyRunnable wrapping this
 * runnable to run 1500 ms later.
 */
package cn.com.cynoro.ui.scene.fragment

import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus

internal class ManualTaskSuccessRunnable(
    val fragment: SmartManualFragment,
    val id: String,
    val startTime: Long?,
) : Runnable {
    override fun run() {
        fragment.adapter?.setTaskStatus(id, SmartManualTaskStatus.Success)
        fragment.handler?.postDelayed(ManualTaskReadyRunnable(this), 1500)
    }
}
