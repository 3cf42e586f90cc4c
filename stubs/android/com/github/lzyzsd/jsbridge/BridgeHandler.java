// Stand-in for JsBridge's BridgeHandler (JS -> native handler; JsBridge not available here).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
