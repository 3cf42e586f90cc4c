/*
 * Receives events only from the client's current WebSocket; events from replaced sockets are
 * filtered out before reaching it.
 */
package cn.com.cynoro.communication;

import okhttp3.Response;

/**
 * WebSocket 回调，在 OkHttp 的线程回调
 */
public interface CynoroSocketListener {
    void onOpen(Response response);

    void onMessage(String message);

    void onFailure(Throwable t, Response response);

    void onClosed(int code, String reason);
}
