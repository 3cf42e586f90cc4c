/*
 * Static publish-subscribe hub mapping topic strings to listeners. Binding adds a listener once
 * per topic, and unbinding removes topics left empty. dispatchEvent snapshots the matching
 * listeners under the class lock, then delivers on the main thread, inline when already on it.
 * Every access to the shared map goes through the UEventCenter.class lock.
 */
package cn.com.cynoro.distribution.event;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 事件中心：topic -> 监听者。订阅 "*" 或 "*/*" 时接收所有事件。
// Kotlin 里直接 UEventCenter.xxx 调用，Java 里也可 UEventCenter.INSTANCE.xxx
public final class UEventCenter {
    public static final UEventCenter INSTANCE = new UEventCenter();

    /**
     * Guarded by the UEventCenter.class monitor, which both the static synchronized methods and
     * dispatchEvent's block use.
     */
    private static final Map<String, List<IUEventListener>> LISTENERS = new LinkedHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UEventCenter() {
    }

    /**
     * 绑定 / 解绑单个 topic
     */
    public static void onBindEvent(boolean bind, IUEventListener listener, String topic) {
        onBindEvent(bind, listener, new String[]{topic});
    }

    /**
     * 绑定 / 解绑多个 topic
     */
    public static synchronized void onBindEvent(boolean bind, IUEventListener listener, String[] topics) {
        if (listener == null || topics == null) return;
        for (String topic : topics) {
            if (topic == null) continue;
            List<IUEventListener> list = LISTENERS.get(topic);
            if (bind) {
                if (list == null) {
                    list = new ArrayList<>();
                    LISTENERS.put(topic, list);
                }
                // A second bind to the same topic is ignored, so one unbind removes the listener.
                if (!list.contains(listener)) list.add(listener);
            } else if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) LISTENERS.remove(topic);
            }
        }
    }

    // 分发事件给订阅了该 topic（或 "*"、"*/*"）的监听者，在主线程回调
    public static void dispatchEvent(String topic, int type, JSONObject data) {
        List<IUEventListener> targets = new ArrayList<>();
        synchronized (UEventCenter.class) {
            for (Map.Entry<String, List<IUEventListener>> entry : LISTENERS.entrySet()) {
                // A listener bound to both * and the topic appears under two keys but is called
                // only once.
                if (matches(entry.getKey(), topic)) {
                    for (IUEventListener l : entry.getValue()) {
                        if (!targets.contains(l)) targets.add(l);
                    }
                }
            }
        }
        if (targets.isEmpty()) return;
        // Delivery uses the snapshot, so a listener bound after it was taken misses this event.
        Runnable deliver = () -> {
            // isBound checks every topic. A listener unbound from this topic but still bound to
            // another is still called.
            for (IUEventListener l : targets) {
                // 投递前已解绑的不再回调
                if (isBound(l)) l.onReceiveEvent(topic, type, data);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
        else MAIN.post(deliver);
    }

    private static boolean matches(String pattern, String topic) {
        return "*".equals(pattern) || "*/*".equals(pattern) || pattern.equals(topic);
    }

    private static synchronized boolean isBound(IUEventListener listener) {
        for (List<IUEventListener> list : LISTENERS.values()) {
            if (list.contains(listener)) return true;
        }
        return false;
    }
}
