package cn.com.cynoro.ui.rn.custom

internal class RnHelper2CompanionNotifyPreloadWaitHelpersClosure(private val helper: RnHelper2) : Runnable {
    override fun run() {
        helper.listener?.onPreloadFinished()
    }
}
