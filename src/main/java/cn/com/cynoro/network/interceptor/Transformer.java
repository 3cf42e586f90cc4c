/*
 * Provides one reusable RxJava transformer that moves request work onto the io scheduler and
 * delivers results on the Android main thread.
 */
package cn.com.cynoro.network.interceptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class Transformer {
    private Transformer() {
    }

    /**
     * 请求在 io 线程执行，结果回到主线程
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        // subscribeOn runs the request on io. unsubscribeOn keeps disposal, such as cancelling the
        // call, off the main thread. observeOn delivers observer callbacks on the main thread.
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
