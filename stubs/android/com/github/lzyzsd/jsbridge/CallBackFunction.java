// Stand-in for JsBridge's CallBackFunction (answer to the other side; JsBridge not available here).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
