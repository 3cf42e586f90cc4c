package cn.com.cynoro.business.websocket

/**
 * socket 重连未成功，交给 retryWhen 继续重试
 */
class SocketReTryConnectException(message: String = "socket retry connect failed") : Exception(message)
