/*
 * Holds one OkHttp WebSocket for the whole process. Set the URL, ping interval and listener first,
 * then call connect, which closes any previous socket and opens a new one. Socket events are
 * forwarded only while they come from the socket currently held, so late callbacks from a closed
 * socket are ignored. connected tracks whether that socket has opened.
 */
package cn.com.cynoro.communication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 单一 WebSocket 连接（OkHttp）
 */
public final class CynoroWebSocketClient {
    private static final CynoroWebSocketClient INSTANCE = new CynoroWebSocketClient();

    private String wsUrl;
    private long pingInterval;
    private TimeUnit pingUnit = TimeUnit.SECONDS;
    private CynoroSocketListener listener;
    private WebSocket webSocket;
    /**
     * Marked volatile because OkHttp callback threads write it while callers read it through
     * isConnect without the lock.
     */
    private volatile boolean connected;

    private CynoroWebSocketClient() {
    }

    public static CynoroWebSocketClient getInstance() {
        return INSTANCE;
    }

    public CynoroWebSocketClient setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
        return this;
    }

    public CynoroWebSocketClient setPingInterval(long interval, TimeUnit unit) {
        this.pingInterval = interval;
        this.pingUnit = unit;
        return this;
    }

    public CynoroWebSocketClient setCynoroSocketListener(CynoroSocketListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 建立连接；已有连接时先关闭
     */
    public synchronized void connect() {
        // The listener is captured here, so setting a new one later does not affect this socket.
        disConnect();
        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(pingInterval, pingUnit)
                .build();
        Request request = new Request.Builder().url(wsUrl).build();
        webSocket = client.newWebSocket(request, new Listener(listener));
        // This client serves only this one socket. shutdown lets already-submitted work finish and
        // refuses new tasks.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * 主动断开，不再回调当前连接的事件
     */
    public synchronized void disConnect() {
        connected = false;
        if (webSocket != null) {
            WebSocket socket = webSocket;
            // Cleared before closing, so this socket's later callbacks fail isCurrent and are not
            // forwarded.
            webSocket = null;
            // close returns false if the socket is already closing or cancelled; cancel then drops
            // it at once.
            if (!socket.close(1000, "normal close")) socket.cancel();
        }
    }

    /**
     * 发送文本消息
     */
    public synchronized boolean setSend(String text) {
        // Returns false when there is no socket, when it has not opened yet, or when OkHttp
        // refuses to queue the text.
        return webSocket != null && connected && webSocket.send(text);
    }

    public boolean isConnect() {
        return connected;
    }

    /**
     * Compares identity under the same lock that connect and disConnect hold while replacing
     * webSocket.
     */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private final class Listener extends WebSocketListener {
        private final CynoroSocketListener callback;

        Listener(CynoroSocketListener callback) {
            this.callback = callback;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (!isCurrent(socket)) return;
            connected = true;
            if (callback != null) callback.onOpen(response);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (isCurrent(socket) && callback != null) callback.onMessage(text);
        }

        /**
         * Has no isCurrent check, so stale sockets also answer and finish their close handshake.
         */
        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // 服务端发起关闭，回应关闭
            socket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (!isCurrent(socket)) return;
            connected = false;
            if (callback != null) callback.onClosed(code, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (!isCurrent(socket)) return;
            connected = false;
            if (callback != null) callback.onFailure(t, response);
        }
    }
}
