/*
 * Declares the common contract for Wi-Fi provisioning activators: a result callback, shared task
 * status codes, and abstract start and stop operations.
 */
package cn.com.cynoro.networkconfig.activator;

import android.content.Context;

import cn.com.cynoro.networkconfig.enums.ConfigError;

abstract class BaseSmartActivator {
    /**
     * Receives the outcome of a run: product and device ids on success, or a ConfigError on
     * failure.
     */
    interface ActivatorConfigListener {
        void onConfigSuccess(String productId, String deviceId);

        void onConfigFailed(ConfigError e);
    }

    /**
     * Values stored in AirkissActivator's mTaskStatus; only START keeps its worker loops running.
     */
    static final int TASK_STATUS_NONE = 0;//什么也没做
    static final int TASK_STATUS_START = 1;//正在进行
    static final int TASK_STATUS_STOP = 2;//被取消
    static final int TASK_STATUS_SUCCESS = 3;//成功
    static final int TASK_STATUS_TIMEOUT = 4;//超时

    protected ActivatorConfigListener mOnConfigListener;
    protected Context mContext;

    public BaseSmartActivator(ActivatorConfigListener listener) {
        mOnConfigListener = listener;
    }
    public void setOnConfigListener(ActivatorConfigListener listener) {
        mOnConfigListener = listener;
    }
    /**
     * Leaves mOnConfigListener null until setOnConfigListener is called.
     */
    public BaseSmartActivator(Context context) {
        mContext = context;
    }

    public abstract void startConfigWifi(String ssid, String password, String token, int timeout);

    public abstract void stopConfigWifi();
}
