/*
 * Provisions Wi-Fi credentials to a device over Bluetooth LE and reports the result to the
 * configuration listener. The caller sets the UUIDs and calls initParams, which builds the
 * BluetoothClientManager with this object as its scan, write and connect callback. The caller then
 * scans, connects and calls startConfigWifi, which starts a timeout timer and, after one second,
 * sends the credential packages on a worker thread. Device replies arrive in onNotifyData, which
 * checks frame lengths, joins grouped frames and parses the device info. The main thread, the
 * sender thread and the Timer thread share mTaskStatus, and each result is reported only if the
 * status is still START, so only the first outcome reaches the listener.
 */
package cn.com.cynoro.networkconfig.activator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cynoro.bluetooth.ble.BleParameterSettings;
import cn.com.cynoro.bluetooth.ble.BluetoothClientManager;
import cn.com.cynoro.bluetooth.ble.callbacks.BleConnectCallback;
import cn.com.cynoro.bluetooth.ble.callbacks.BleScanCallback;
import cn.com.cynoro.bluetooth.ble.callbacks.BleSendCallback;
import cn.com.cynoro.tool.utils.HexUtils;
import cn.com.cynoro.networkconfig.entity.DeviceInfo;
import cn.com.cynoro.networkconfig.enums.ConfigError;
import cn.com.cynoro.networkconfig.utils.BitUtils;
import cn.com.cynoro.networkconfig.utils.BleDataUtils;
import cn.com.cynoro.networkconfig.utils.ByteUtils;
import cn.com.cynoro.networkconfig.utils.EncryptUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙配网
 */

class BluetoothActivator extends BaseSmartActivator implements BleConnectCallback, BleScanCallback, BleSendCallback {
    private static final String TAG = "BluetoothActivator";
    private BluetoothClientManager mBluetoothClientManager;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothListener mBluetoothListener;
    private UUID SERVICE_UUID;
    private UUID WRITE_UUID;
    private UUID INDICATE_UUID;
    private UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID;
    private UUID mOtaWriteCharacteristicUUID;
    private UUID mOtaReadCharacteristicUUID;
    private DeviceInfo mDeviceInfo;
    private int mTimeout;
    private Timer mTimeoutTimer;
    private String mSSID;
    private String mPassword;
    //标记任务状态，只对第一次回调有效，蓝牙协议会返回多次结果，为了兼容多次返回问题
    private AtomicInteger mTaskStatus = new AtomicInteger(TASK_STATUS_NONE);
    /**
     * Default ATT MTU. sendPackages sends mMTU - 3 bytes per package, which is 20 with this value.
     * onMtuChanged only forwards the new MTU and does not change this field.
     */
    private int mMTU = 23;
    //蓝牙数据缓存
    private HashMap<Byte, byte[]> tempNotifyData = new HashMap<>();
    private boolean isOta = false;

    public BluetoothActivator(Context context) {
        super(context);
    }

    /**
     * Reads the UUID fields when it runs, so setOtaUUID must be called first for those UUIDs to
     * reach the builder. It also creates mBluetoothClientManager, which every scan, connect, send
     * and cleanup method dereferences, so it must run before any of them.
     */
    public void initParams() {
        BleParameterSettings.Builder builder = new BleParameterSettings.Builder();
        //设置扫描回调接口
        builder.setBleScanCallback(this);
        //设置写数据回调接口（非必要）
        builder.setBleWriteCallback(this);
        //设置连接回调接口（非必要）
        builder.setBleConnectCallback(this);
        //设置延时上报时间
        builder.setReportDelayMillis(0);
        //设置扫描模式 SCAN_MODE_LOW_POWER SCAN_MODE_BALANCED SCAN_MODE_LOW_LATENCY
        //SCAN_MODE_OPPORTUNISTIC
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        List<ScanFilter> filters = null;
        builder.setScanFilter(filters);
        builder.setServiceUUID(SERVICE_UUID);
        builder.setWriteCharacteristicUUID(WRITE_UUID);
        builder.setReadCharacteristicUUID(INDICATE_UUID);
        builder.setDescriptorUUID(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

        mBluetoothClientManager = new BluetoothClientManager(mContext, builder.build());
    }

    /**
     * Only stores the UUIDs. They take effect in the next call to initParams, which copies the
     * service, write, indicate and descriptor UUIDs into the builder.
     */
    public void setOtaUUID(UUID serviceUuid, UUID writeUUID, UUID indicateUUID, UUID descriptorUUID, UUID otaWriteUUID, UUID otaReadUUID) {
        isOta = true;
        this.SERVICE_UUID = serviceUuid;
        this.WRITE_UUID = writeUUID;
        this.INDICATE_UUID = indicateUUID;
        this.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = descriptorUUID;
        this.mOtaWriteCharacteristicUUID = otaWriteUUID;
        this.mOtaReadCharacteristicUUID = otaReadUUID;
    }

    public void setOta(boolean isOta) {
        this.isOta = isOta;
    }

    @Override
    public void startConfigWifi(final String ssid, final String password, final String token, final int timeout) {

        // A null or whitespace-only SSID, such as " ", is reported as SSIDEmpty. The method then
        // returns before the status, the timer or any send is touched.
        if (ssid == null || TextUtils.isEmpty(ssid.trim())) {
            notifyError(ConfigError.SSIDEmpty);
            return;
        }
        mSSID = ssid;
        mPassword = password;
        mTimeout = timeout;
        // Resets the device info so that values parsed in an earlier run are not kept.
        mDeviceInfo = new DeviceInfo("", "");
        //状态标为 传数据中
        mTaskStatus.set(TASK_STATUS_START);
        // The timer is started before the one-second send delay, so that delay counts against the
        // timeout. The timeout value is passed to Timer.schedule as milliseconds.
        startTimeoutCountDown(timeout);
        // The send is posted on the main looper. cleanUp removes all pending callbacks, so calling
        // stopConfigWifi within this second cancels the send.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPackages(ssid, password, token);
            }
        }, 1000);
    }

    /**
     * 发送数据包  耗时操作
     */
    private void sendPackages(final String ssid, final String password, final String token) {

        // Runs on its own thread because the loop sleeps between writes and must not block the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Splits the SSID, password and token into packages of at most mMTU - 3 bytes
                    // each.
                    List<String> datas = BleDataUtils.getNetConfigMsgPackage(mContext, ssid, password, token, false, mMTU - 3);
                    for (int i = 0; i < datas.size(); i++) {
                        String data = datas.get(i);
                        Log.d(TAG, "netcmd: " + HexUtils.getPrintHex(data));
                        mBluetoothClientManager.startSend(data);
                        // Sleeps only between packages, not after the last one. For example, three
                        // packages give two 200 ms pauses.
                        if (i < datas.size() - 1) {
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The send failure is reported only on the START to STOP transition, so a
                    // timeout, stop or success already recorded suppresses it.
                    if (mTaskStatus.compareAndSet(TASK_STATUS_START, TASK_STATUS_STOP)) {
                        stopTimeoutCountDown();
                        notifyError(ConfigError.WifiDataSendFailed);
                    }
                }
            }
        }).start();
    }

    /**
     * Sets STOP first, so a timer or notification that arrives later fails its status check and
     * reports nothing. It then cancels the timer and releases the connection.
     */
    @Override
    public void stopConfigWifi() {
        //取消：不再回调超时
        mTaskStatus.set(TASK_STATUS_STOP);
        stopTimeoutCountDown();
        cleanUp();
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothClientManager.isBluetoothEnabled();
    }

    /**
     * Stops scanning, disconnects, and drops every pending main-looper post, including the delayed
     * sendPackages and any sendDelay sends.
     */
    private void cleanUp() {
        mBluetoothClientManager.stopScan();
        mBluetoothClientManager.disconnect();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void scanBluetoothDevice() {
        mBluetoothClientManager.scanLeDevice();
    }

    @Override
    public void onConnect() {
    }

    /**
     * Reports the failure directly without checking or changing mTaskStatus.
     */
    @Override
    public void onBluetoothServiceDiscoveryError() {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(ConfigError.BLEDiscoverServiceFailed);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.d(TAG, "onMTUChanged() called with: mtu = [" + mtu + "]");
        if (mBluetoothListener != null) {
            mBluetoothListener.onMTUChanged(mtu);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (mBluetoothListener != null) {
            mBluetoothListener.onBluetoothDeviceDiscovery(result);
        }
    }

    @Override
    public void onBluetoothPairingSuccess() {
        if (mBluetoothListener != null) {
            mBluetoothListener.onBluetoothPairingSuccess();
        }
    }

    @Override
    public void onConnectFail() {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(ConfigError.BLEConnectFailed);
        }
    }

    /**
     * Frame layout: the low nibble of byte 0 is the device status, bit 4 of byte 0 is the
     * encryption flag, and byte 1 is the type. Byte 2 holds the group size in its high nibble and
     * the group index in its low nibble. Byte 3 is the payload length, and the payload starts at
     * offset 4. Frames of type 14 that are longer than 3 bytes carry device info.
     */
    @Override
    public void onNotifyData(byte[] data) {
        Log.d(TAG, "notify:" + HexUtils.byte2hex(data, true));
        if (data.length > 3 && data[1] == 14) {
            byte deviceStatus = (byte) (data[0] & 0xF);
            boolean isEncrypt = BitUtils.checkBitValue(data[0], 4);
            byte payloadLength = data[3];
            // The total must be exactly the header plus the payload. For example, a payload length
            // of 10 needs 14 bytes, and any other length drops the frame silently.
            if (data.length != payloadLength + 4) {
                //长度错误
                return;
            }

            byte[] payload = ByteUtils.subBytes(data, 4, payloadLength);

            if (isEncrypt) {
                //执行异或解密
                payload = EncryptUtils.xor(payload, payloadLength);
            }
            // Example: byte 2 = 0x21 gives groupSize 2 and groupIndex 1.
            byte groupSize = (byte) ((data[2] & 0xFF) >> 4);
            byte groupIndex = (byte) (data[2] & 0x0F);
            // Fragments are buffered per device-status nibble. Index 0 replaces the buffer, and
            // later indexes append to it; if no buffer exists, appending starts from an empty
            // array. The group is complete when the index equals the size, so a size of 2 spans
            // fragments 0, 1 and 2.
            if (groupSize > 0) {
                //当前快速蓝牙包需要进行组包处理
                if (groupIndex == 0) {
                    tempNotifyData.put(deviceStatus, payload);
                } else {
                    byte[] temp = tempNotifyData.get(deviceStatus);
                    if (temp == null) {
                        temp = new byte[0];
                    }
                    byte[] tempPayload = ByteUtils.byteCat(temp, payload);
                    tempNotifyData.put(deviceStatus, tempPayload);
                    if (groupIndex == groupSize) {
                        //组包完毕
                        tempNotifyData.remove(deviceStatus);
                        Log.d(TAG, "all payload: " + HexUtils.byte2hex(tempPayload, true));
                        mDeviceInfo = BleDataUtils.parseDeviceInfo(tempPayload);
                        // mDeviceInfo is overwritten on every completed group, but success is
                        // reported only on the START to SUCCESS transition, which ignores repeated
                        // results from the device.
                        if (mOnConfigListener != null && mTaskStatus.compareAndSet(TASK_STATUS_START, TASK_STATUS_SUCCESS)) {
                            mOnConfigListener.onConfigSuccess(mDeviceInfo.getProductId(), mDeviceInfo.getDeviceId());
                            Log.d(TAG, "----onConfigSuccess success-----------");
                        } else {
                            Log.d(TAG, "empty  observer");
                        }
                    } else {
                        Log.d(TAG, "temp payload: " + HexUtils.byte2hex(tempPayload, true));
                    }
                }
            } else {
                //正常结束处理
                mDeviceInfo = BleDataUtils.parseDeviceInfo(payload);
                if (mOnConfigListener != null && mTaskStatus.compareAndSet(TASK_STATUS_START, TASK_STATUS_SUCCESS)) {
                    mOnConfigListener.onConfigSuccess(mDeviceInfo.getProductId(), mDeviceInfo.getDeviceId());
                }
            }

        } else if (data.length == 5 && data[1] == 1 && data[2] == 0x00 && data[3] == 1) {
            //设备上报的系统状态
            Log.d(TAG, "设备返回状态" + data[4]);
            // A 5-byte status frame with status 3 or 5 always disconnects. Failure is reported
            // only while the task is still START.
            if (data[4] == 3 || data[4] == 5) {
                cleanUp();
                if (mOnConfigListener != null && mTaskStatus.get() == TASK_STATUS_START) {
                    mTaskStatus.set(TASK_STATUS_STOP);
                    mOnConfigListener.onConfigFailed(ConfigError.BLEGetDeviceInfoFailed);
                }
            }
        }
    }

    /**
     * 启动计时器
     */
    private void startTimeoutCountDown(int timeout) {
        // Cancels any earlier timer first, so at most one timeout is pending per run.
        stopTimeoutCountDown();
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "计时时间到！");
                // Cancels this task and then the timer itself, so the Timer thread ends after this
                // run.
                cancel();
                stopTimeoutCountDown();
                Log.d(TAG, "status: " + mTaskStatus.get());
                // TIMEOUT is set only from START, so a run that has already succeeded, failed or
                // been stopped does not report a timeout.
                if (mTaskStatus.compareAndSet(TASK_STATUS_START, TASK_STATUS_TIMEOUT)) {
                    //只回调一次结果
                    notifyError(ConfigError.TimeOut);
                    cleanUp();
                }

            }
        }, timeout);
    }


    /**
     * 停止计时器
     */
    private void stopTimeoutCountDown() {
        // Nulls the field after cancelling, so repeated calls do nothing.
        if (mTimeoutTimer != null) {
            try {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts one send on the main looper after the given number of milliseconds. cleanUp removes
     * these posts too.
     */
    private void sendDelay(final String data, int time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothClientManager.startSend(data);
            }
        }, time);
    }


    /**
     * Does nothing when no listener is registered, and it does not change mTaskStatus.
     */
    private void notifyError(ConfigError error) {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(error);
        }
    }

    public void stopScanBluetoothDevice() {
        mBluetoothClientManager.stopScan();
    }

    /**
     * Connection progress and failure come back through the BleConnectCallback methods above.
     */
    public void connectBluetoothDevice(BluetoothDevice device) {
        Log.d(TAG, "connectBluetoothDevice() called with: device = [" + device + "]");
        mBluetoothClientManager.startConnect(device);
    }

    public void setBluetoothListener(BluetoothListener listener) {
        this.mBluetoothListener = listener;
    }

    /**
     * Scan results, pairing success and MTU changes from the client manager are forwarded here.
     * These events are separate from the config listener that receives the provisioning result.
     */
    interface BluetoothListener {
        void onBluetoothDeviceDiscovery(ScanResult device);

        void onBluetoothPairingSuccess();

        void onMTUChanged(int mtu);
    }
}
