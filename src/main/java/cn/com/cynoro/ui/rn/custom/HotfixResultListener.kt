/*
 * Handles the result of a module update check: it clears the module's updating flag in RnHelper2,
 * then reports success or failure to an optional ResultReceiver and an optional update listener.
 */
package cn.com.cynoro.ui.rn.custom

import android.os.ResultReceiver
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper

internal class HotfixResultListener(
    private val resultReceiver: ResultReceiver?,
    private val defaultServerRNUpdateListener: RnHelper2.DefaultServerRNUpdateListener?
) : RnUpdateHelper.OnRnUpdateListener {
    override fun onUpdateResult(moduleId: String, resultCode: Int) {
        ULog.d("getRnUpdateInfo result: $resultCode")
        RnHelper2.removeUpdating(moduleId)
        // Only RESULT_SERVER_UPDATED counts as success and sends code 0; every other code sends
        // -1.
        if (resultCode == RnUpdateHelper.RESULT_SERVER_UPDATED) {
            resultReceiver?.send(0, null)
            defaultServerRNUpdateListener?.onServerRNUpdateSuccess()
        } else {
            resultReceiver?.send(-1, null)
            defaultServerRNUpdateListener?.onServerRNUpdateFailed()
        }
    }
}
