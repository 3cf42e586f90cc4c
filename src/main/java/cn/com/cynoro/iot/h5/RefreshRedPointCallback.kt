/*
 * Singleton bridge callback that ignores any data passed back to it.
 */
package cn.com.cynoro.iot.h5

import com.github.lzyzsd.jsbridge.CallBackFunction

internal object RefreshRedPointCallback : CallBackFunction {
    override fun onCallBack(data: String?) {
    }
}
