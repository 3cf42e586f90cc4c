/*
 * Test screen that shows a layout, calls ULog's builder to set up logging, and writes one debug
 * line through ULog.
 */
package cn.com.cynoro.log

import android.app.Activity
import android.os.Bundle

class LogTestActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.log_activity_test)
        ULog.Builder().initCynoRoLog(this, false, true)
        ULog.d("javaClass", "122323232323233333333333333")
    }
}
