/*
 * An abstract RxJava Observer that forwards each event to a do* hook for subclasses. Errors are
 * turned into a Chinese user message by errorMessage before they reach doOnError. The subscription
 * is stored in onSubscribe and disposed after onError or onComplete, even if the hook throws.
 * errorMessage is static, so it can also be used outside an observer.
 */
package cn.com.cynoro.network.base;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer 基类：把 Throwable 转成可读的错误信息，结束时释放订阅
 */
public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * Held from onSubscribe until the first terminal event, then cleared.
     */
    private Disposable disposable;

    public abstract void doOnSubscribe(Disposable d);

    public abstract void doOnNext(T t);

    public abstract void doOnError(String errorMsg);

    public abstract void doOnCompleted();

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        doOnSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        try {
            doOnError(errorMessage(e));
        } finally {
            // Being in finally, disposal still happens when doOnError throws.
            dispose();
        }
    }

    @Override
    public void onComplete() {
        try {
            doOnCompleted();
        } finally {
            dispose();
        }
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // Cleared so a second terminal call finds nothing to dispose.
        disposable = null;
    }

    /**
     * 异常转错误信息
     */
    public static String errorMessage(Throwable e) {
        if (e instanceof HttpException) {
            // The HTTP status is shown, for example "网络错误(404)".
            return "网络错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            // SocketTimeoutException is a subclass of InterruptedIOException, and both give the
            // same timeout message.
            return "网络连接超时，请稍后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            return "数据解析错误";
        }
        // A null Throwable or one with no message gives "未知错误". Any other unmatched exception
        // shows its own message.
        return e == null || e.getMessage() == null ? "未知错误" : e.getMessage();
    }
}
