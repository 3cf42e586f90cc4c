/*
 * Shows short toasts from any thread, using the Application stored by CynoroNetClient.init.
 */
package cn.com.cynoro.network.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.cynoro.network.CynoroNetClient;

public final class ToastUtils {
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread calls
     * showToast.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * 在主线程用 Application 显示短 Toast，空内容不显示
     */
    public static void showToast(String msg) {
        Context context = CynoroNetClient.getInstance().getContext();
        // Before CynoroNetClient.init, the context is null and the toast is dropped without any
        // error.
        if (context == null || TextUtils.isEmpty(msg)) return;
        MAIN.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
