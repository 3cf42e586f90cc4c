/*
 * Resets the task with the owner's id to Ready on the owner fragment's adapter, if an adapter
 * exists.
 */
package cn.com.cynoro.ui.scene.fragment

import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus

internal class ManualTaskReadyRunnable internal constructor(
    private val owner: ManualTaskSuccessRunnable
) : Runnable {
    override fun run() {
        owner.fragment.adapter?.setTaskStatus(owner.id, SmartManualTaskStatus.Ready)
    }
}
