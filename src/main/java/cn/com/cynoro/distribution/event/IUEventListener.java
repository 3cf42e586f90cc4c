/*
 * Receives events from UEventCenter for topics the listener is bound to.
 */
package cn.com.cynoro.distribution.event;

import org.json.JSONObject;

/**
 * 事件监听，在主线程回调
 */
public interface IUEventListener {
    void onReceiveEvent(String topic, Integer type, JSONObject data);
}
