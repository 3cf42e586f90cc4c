package cn.com.cynoro.ui.rn.custom

import android.os.ResultReceiver
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper

internal class RnHelper2CheckServerVersionClosure(
    private val resultReceiver: ResultReceiver?,
    private val defaultServerRNUpdateListener: RnHelper2.DefaultServerRNUpdateListener?
) : RnUpdateHelper.OnRnUpdateListener {
    override fun onUpdateResult(moduleId: String, resultCode: Int) {
        ULog.d("getRnUpdateInfo result: $resultCode")
        RnHelper2.removeUpdating(moduleId)
        // 2 表示服务器更新成功
        if (resultCode == 2) {
            resultReceiver?.send(0, null)
            defaultServerRNUpdateListener?.onServerRNUpdateSuccess()
        } else {
            resultReceiver?.send(-1, null)
            defaultServerRNUpdateListener?.onServerRNUpdateFailed()
        }
    }
}
