/*
 * Runs a Wi-Fi provisioning session. startConfigWifi resets the shared state, then starts a
 * listener thread, a sender thread and a timeout timer, all coordinated through the atomic
 * mTaskStatus. The sender broadcasts rounds of UDP packets whose lengths come from AirKissEncoder,
 * pausing between rounds until a reply fills mDeviceInfo or the status leaves START. The listener
 * decodes each reply with EncryptUtils.xor keyed by the encoder's random char and parses it as
 * JSON; a qualifying reply triggers a token broadcast and a success callback. The timeout and
 * stopConfigWifi both close udpServerSocket so the listener's blocking receive ends.
 */
package cn.com.cynoro.networkconfig.activator;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cynoro.tool.component.AppHolder;
import cn.com.cynoro.tool.utils.ConfigUtil;
import cn.com.cynoro.tool.utils.HexUtils;
import cn.com.cynoro.networkconfig.airkiss.AirKissEncoder;
import cn.com.cynoro.networkconfig.entity.DeviceInfo;
import cn.com.cynoro.networkconfig.enums.ConfigError;
import cn.com.cynoro.networkconfig.utils.EncryptUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * airkiss 配网
 */
class AirkissActivator extends BaseSmartActivator {
    private static final String TAG = "AirkissActivator";
    private Thread mSendDataThread;
    private Thread mListenThread;
    private int mReplyByteCount;
    private static final int REPLY_BYTE_CONFIRM_TIMES = 5;
    /**
     * Set by the sender thread from the encoder; the listener and sendTokenCmd use it as the xor
     * key for replies and for the token message.
     */
    private char mRandomChar;
    private boolean mWaitingRandomChar;
    /**
     * Shared by the sender, listener and timer threads, which all check it to decide whether to
     * keep going. Values are the TASK_STATUS_* constants.
     */
    private AtomicInteger mTaskStatus = new AtomicInteger(TASK_STATUS_NONE);
    private String deviceToken;
    /**
     * Starts with empty ids on each run. The sender keeps resending while its product id is empty,
     * and the listener replaces it once a reply carries one.
     */
    private DeviceInfo mDeviceInfo;
    private Timer mTimeoutTimer;

    public AirkissActivator(ActivatorConfigListener listener) {
        super(listener);
        //监听结果时要用 WifiManager
        mContext = AppHolder.Companion.getAppContext();
    }

    /**
     * This constructor leaves the listener unset; until setOnConfigListener is called, every
     * notify call is skipped.
     */
    public AirkissActivator(Context context) {
        super(context);
    }

    @Override
    public void startConfigWifi(String ssid, String password, String token, int timeout) {
        // Whitespace-only SSIDs also fail, because the check trims first.
        if (ssid == null || TextUtils.isEmpty(ssid.trim())) {
            notifyError(ConfigError.SSIDEmpty);
            return;
        }
        // A start is rejected only while a listener thread exists and the status is still START;
        // after success, stop or timeout a new run may begin.
        if (mListenThread != null && mTaskStatus.get() == TASK_STATUS_START) {
            Log.e(TAG, "duplicate");
            //防止重复启动
            notifyError(ConfigError.StartDuplicate);
            return;
        }
        mWaitingRandomChar = false;
        mReplyByteCount = 0;
        // A null or empty token is stored as an empty string, so the token message always carries
        // a string.
        deviceToken = TextUtils.isEmpty(token) ? "" : token;
        mDeviceInfo = new DeviceInfo("", "");
        // The status must be START before the threads start, because both loops exit as soon as
        // they see any other value.
        mTaskStatus.set(TASK_STATUS_START);
        //监听结果
        listenResult();
        //开始发送数据
        startSendData(ssid, password);
        //倒计时等待超时
        startTimeoutCountDown(timeout);
    }

    /**
     * timeout is the Timer delay in milliseconds. Any earlier timer is cancelled first, so only
     * one countdown is live.
     */
    private void startTimeoutCountDown(int timeout) {
        stopTimeoutCountDown();
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                stopTimeoutCountDown();
                // Only a task that is still running becomes TIMEOUT. If success or stop came
                // first, the timer just cleans up.
                if (mListenThread != null && TASK_STATUS_START == mTaskStatus.get()) {
                    mTaskStatus.set(TASK_STATUS_TIMEOUT);
                    notifyTimeout();
                    if (udpServerSocket != null) {
                        //结束阻塞中的监听，释放端口
                        udpServerSocket.close();
                    }
                }
            }
        }, timeout);
    }

    private void stopTimeoutCountDown() {
        if (mTimeoutTimer != null) {
            try {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopConfigWifi() {
        // STOP is set first, so the sender breaks at its next packet. When the closed socket makes
        // the listener's receive throw, its finally block sees STOP and reports no error.
        mTaskStatus.set(TASK_STATUS_STOP);
        stopTimeoutCountDown();
        if (udpServerSocket != null) {
            //结束阻塞中的监听，释放端口，否则下次配网端口被占用
            udpServerSocket.close();
        }
    }

    private void startSendData(final String ssid, final String password) {
        mSendDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the packet length carries data, so one 1500-byte buffer serves every
                // packet; a length above 1500 would make DatagramPacket throw.
                byte[] dummyData = new byte[1500];
                AirKissEncoder encoder = new AirKissEncoder(ssid, password);
                int[] intervalTab;
                DatagramSocket socket = null;
                mRandomChar = encoder.getRandomChar();
                mWaitingRandomChar = true;
                mReplyByteCount = 0;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    boolean continueSend = true;
                    while (continueSend) {
                        // Each round fetches the encoded lengths again and sends them in order, 4
                        // ms apart.
                        intervalTab = encoder.getEncodedData();
                        for (int i = 0; i < intervalTab.length; i++) {
                            // break leaves only the inner loop; the check after the loop then sees
                            // a non-START status and ends sending.
                            if (mTaskStatus.get() == TASK_STATUS_STOP || mTaskStatus.get() == TASK_STATUS_TIMEOUT) {
                                //被停止
                                break;
                            }
                            DatagramPacket packet = new DatagramPacket(dummyData, intervalTab[i], InetAddress.getByName(ConfigUtil.Companion.getSetting("airkissBroadcastIp", "255.255.255.255")), Integer.parseInt(ConfigUtil.Companion.getSetting("airkissPort", "10000")));
                            socket.send(packet);
                            Thread.sleep(4);
                        }
                        // Another round follows a 1.5 s pause only while the status is START and
                        // no product id has arrived; success, stop or timeout all end sending.
                        if (mTaskStatus.get() == TASK_STATUS_START && TextUtils.isEmpty(mDeviceInfo.getProductId())) {
                            //未捕获供配网者的回复信息
                            Thread.sleep(1500);
                            continueSend = true;
                        } else {
                            continueSend = false;
                        }
                        Log.d(TAG, "continueSend: " + continueSend + " status" + mTaskStatus.get() + " productid: " + mDeviceInfo.getProductId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A socket or send failure is reported as SocketError only if no other outcome
                    // has already ended the task.
                    if (mTaskStatus.get() == TASK_STATUS_START) {
                        mTaskStatus.set(TASK_STATUS_STOP);
                        notifyError(ConfigError.SocketError);
                    }
                } finally {
                    // If the socket was never created, the exception thrown here is caught and
                    // logged.
                    try {
                        socket.disconnect();
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mSendDataThread.start();
    }

    /**
     * Shared by the listener thread, the timeout timer and stopConfigWifi; the timer and
     * stopConfigWifi close it to end a blocking receive.
     */
    DatagramSocket udpServerSocket = null;

    private void listenResult() {
        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android may filter broadcast and multicast packets unless a MulticastLock is held; it is
        // acquired just around each receive.
        final WifiManager.MulticastLock multicastLock = manager.createMulticastLock("udpwifi");
        mListenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A socket left from an earlier run is closed first so the reply port can be
                    // bound again; the short sleep follows the close.
                    if (udpServerSocket != null && udpServerSocket.isConnected()) {
                        try {
                            udpServerSocket.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (udpServerSocket != null && !udpServerSocket.isClosed()) {
                        try {
                            udpServerSocket.close();
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Binds the reply port from settings, default 10000. If the bind fails, the
                    // finally block reports SocketError.
                    udpServerSocket = new DatagramSocket(Integer.parseInt(ConfigUtil.Companion.getSetting("airkissReplyPort", "10000")));

                    while (mTaskStatus.get() == TASK_STATUS_START) {
                        // A fresh zeroed buffer is used for each packet, and the whole 1024 bytes,
                        // not just getLength(), go to the checks and decoding below.
                        byte[] message = new byte[1024];
                        DatagramPacket datapacket = new DatagramPacket(message, message.length);
                        try {
                            multicastLock.acquire();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Blocks until a packet arrives or the socket is closed; a close makes it
                        // throw and leaves the loop.
                        udpServerSocket.receive(datapacket);
                        byte[] data = datapacket.getData();
                        String ipAddress = datapacket.getAddress().getHostAddress();
                        int portNumber = datapacket.getPort();
                        int dataLength = datapacket.getLength();
                        try {
                            multicastLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "发送端: ip:" + ipAddress + " port: " + portNumber + " length: " + dataLength);
                        // Replies are accepted only from source ports 4320 or 10000.
                        if (portNumber != 4320 && portNumber != 10000) {
                            Log.e(TAG, "端口不匹配，忽略");
                            continue;
                        }
                        // An all-zero buffer gives hex text made only of '0', which is empty once
                        // the zeros are stripped, so the packet is skipped.
                        String validString = HexUtils.byte2hex(data, false).replaceAll("0", "");
                        if (TextUtils.isEmpty(validString)) {
                            Log.e(TAG, "忽略空数据: " + data.length);
                            continue;
                        }
                        Log.d(TAG, "收到wifi原始信息：" + HexUtils.byte2hex(data, true));
                        byte[] realBytes = EncryptUtils.xor(data, (byte) mRandomChar);
                        Log.d(TAG, "收到wifi异或后信息：" + HexUtils.byte2hex(realBytes, true));
                        String resultString = new String(realBytes, StandardCharsets.UTF_8);
                        Log.d(TAG, "字符串： " + resultString);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(resultString);
                            // A reply counts only when it has a random key and a non-empty
                            // product_id; device_id may be empty.
                            if (jsonObject.has("random")) {
                                Log.d(TAG, "有random参数");
                                jsonObject.optInt("random");
                                String productId = jsonObject.optString("product_id");
                                String deviceId = jsonObject.optString("device_id");
                                if (!TextUtils.isEmpty(productId)) {
                                    Log.d(TAG, "有productId参数");
                                    mDeviceInfo = new DeviceInfo(productId, deviceId);
                                    // The token goes out before the status becomes SUCCESS.
                                    // mDeviceInfo already has a product id, so the sender stops
                                    // after its current round.
                                    sendTokenCmd();
                                    mTaskStatus.set(TASK_STATUS_SUCCESS);
                                    notifySuccess();
                                    Log.d("TAG", "success");
                                    break;
                                }
                            } else {
                                Log.e(TAG, "无random参数");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only the thread that is still mListenThread closes the socket. If the status
                    // is still START at that point, receive failed on its own, so SocketError is
                    // reported.
                    try {
                        //新一次配网已开始时，udpServerSocket 和状态都属于新的一次（本线程的 socket 已被它关闭）
                        if (mListenThread == Thread.currentThread()) {
                            udpServerSocket.disconnect();
                            udpServerSocket.close();
                            if (mTaskStatus.get() == TASK_STATUS_START) {
                                mTaskStatus.set(TASK_STATUS_STOP);
                                notifyError(ConfigError.SocketError);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Releasing a lock that is not held can throw; that case is ignored.
                    try {
                        multicastLock.release();
                    } catch (Exception e) {

                    }
                }
            }
        });
        mListenThread.start();
    }

    /**
     * Runs on the listener thread. It broadcasts a JSON message with the token and version "1",
     * xor-encoded with the same random char, to the control port from settings (default 4320).
     * Failures are only logged, so success is still reported afterwards.
     */
    private void sendTokenCmd() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", deviceToken);
            jsonObject.put("version", "1");
            byte[] message = jsonObject.toString().getBytes();
            byte[] encodeBytes = EncryptUtils.xor(message, (byte) mRandomChar);
            DatagramPacket datapacket = new DatagramPacket(encodeBytes, encodeBytes.length, InetAddress.getByName(ConfigUtil.Companion.getSetting("airkissBroadcastIp", "255.255.255.255")), Integer.parseInt(ConfigUtil.Companion.getSetting("deviceControlPort", "4320")));
            Log.d(TAG, "开始发送token命令： " + jsonObject.toString());
            socket.send(datapacket);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.disconnect();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the listener thread, so the callback does not run on the caller's thread.
     */
    private void notifySuccess() {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigSuccess(mDeviceInfo.getProductId(), mDeviceInfo.getDeviceId());
        }
    }

    /**
     * Can run on the caller's thread, the sender thread or the listener thread, depending on where
     * the failure happened.
     */
    private void notifyError(ConfigError err) {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(err);
        }
    }

    /**
     * Runs on the Timer's background thread.
     */
    private void notifyTimeout() {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(ConfigError.TimeOut);
        }
    }
}
