/*
 * RxJava retryWhen handler. Each upstream error either becomes a timer whose tick resubscribes
 * upstream, or is rethrown to end the stream.
 */
package cn.com.cynoro.business.websocket

import cn.com.cynoro.log.ULog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

/**
 * socket 重连策略：每次失败后延时重新连接，延时逐步增加（最长 60s）
 */
class SocketRetryConnectWithTime(
    private val callback: DeviceStatusManger.SocketMessageCallback?,
    private val maxRetryCount: Int = Int.MAX_VALUE,
) : Function<Observable<Throwable>, ObservableSource<*>> {

    /**
     * Counts retries over this instance's whole lifetime, not per error.
     */
    private var retryCount = 0

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        return errors.flatMap { throwable ->
            if (throwable is SocketReTryConnectException && ++retryCount <= maxRetryCount) {
                // The delay grows by 3s per retry and caps at 60s. Retry 1 waits 3s, retry 5 waits
                // 15s, and retry 20 onward waits 60s.
                val delay = (retryCount * 3L).coerceAtMost(60L)
                ULog.d(TAG, "socket 第${retryCount}次重连，${delay}s 后执行")
                // 重新获取 token 并连接
                DeviceStatusManger.getInstance().connectSocketByToken(callback)
                Observable.timer(delay, TimeUnit.SECONDS)
            } else {
                // Any other error type, or a retry beyond maxRetryCount, ends the stream with that
                // error.
                Observable.error<Any>(throwable)
            }
        }
    }

    companion object {
        private const val TAG = "SocketRetryConnectWithTime"
    }
}
