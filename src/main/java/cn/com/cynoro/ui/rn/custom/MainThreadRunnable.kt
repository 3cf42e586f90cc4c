package cn.com.cynoro.ui.rn.custom

internal class RnHelper2CompanionRunInMainThreadClosure(private val runnable: Runnable) : Runnable {
    override fun run() {
        runnable.run()
    }
}
