/*
 * Reduces BaseObserver's four hooks to two: onSuccess for each item and onError with the mapped
 * message. Subscribe and complete events do nothing here.
 */
package cn.com.cynoro.network.observer;

import cn.com.cynoro.network.base.BaseObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 通用请求观察者：成功回调 onSuccess，失败回调 onError(错误信息)
 */
public abstract class CommonObserver<T> extends BaseObserver<T> {

    public abstract void onError(String errorMsg);

    /**
     * Called once per onNext, so a stream that emits several items calls it several times.
     */
    public abstract void onSuccess(T data);

    @Override
    public void doOnSubscribe(Disposable d) {
    }

    @Override
    public void doOnNext(T t) {
        onSuccess(t);
    }

    @Override
    public void doOnError(String errorMsg) {
        onError(errorMsg);
    }

    @Override
    public void doOnCompleted() {
    }
}
