package cn.com.cynoro.bluetooth.ble.callbacks

/** 蓝牙收发数据回调 */
interface BleSendCallback {
    /** 收到设备通知(indicate/notify)的数据 */
    fun onNotifyData(data: ByteArray)
}
