package cn.com.cynoro.ui.rn.custom

internal class RnHelper2CompanionNotifyPreloadWaitHelpersClosure2(private val helper: RnHelper2) : Runnable {
    override fun run() {
        helper.listener?.onPreloadFailed()
    }
}
