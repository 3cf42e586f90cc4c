// Stand-in for JsBridge's BridgeWebView (JsBridge not available here; no JS engine runs).
// Native handlers are kept by name so a test can play the page's JavaScript with callNativeHandler();
// native -> JS calls (callHandler) are recorded in getSentToJs().
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** One native -> JS call: handler name, data, and the callback the page would answer through. */
    public static final class SentMessage {
        public final String handlerName;
        public final String data;
        public final CallBackFunction callback;

        SentMessage(String handlerName, String data, CallBackFunction callback) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return handlerName + ": " + data;
        }
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;
    private final List<SentMessage> sentToJs = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Native -> JS: recorded only (no page runs here). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        sentToJs.add(new SentMessage(handlerName, data, callBack));
    }

    /**
     * Test hook standing in for the page's JavaScript calling a native handler.
     * An empty name goes to the default handler; returns false when no handler takes the call.
     */
    public boolean callNativeHandler(String handlerName, String data, CallBackFunction callBack) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, callBack != null ? callBack : ignored -> { });
        return true;
    }

    /** Test hook: the messages sent to the page with callHandler, oldest first. */
    public List<SentMessage> getSentToJs() {
        return Collections.unmodifiableList(sentToJs);
    }
}
