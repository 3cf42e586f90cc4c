/*
 * Configures a device's Wi-Fi through the device's own hotspot. The phone, already joined to that
 * hotspot, derives the gateway address from its own Wi-Fi IP, sends the target SSID, password and
 * token as JSON over UDP, and waits for a JSON reply. startConfigWifi marks the shared atomic
 * status as started, runs a UDPTask thread and arms a Timer. The UDP thread resends every 2
 * seconds until a reply arrives, the status changes or its socket is closed; the timer marks a
 * timeout and closes the sockets. The status value decides which listener callbacks the finishing
 * thread still sends, and those callbacks run on the UDP or timer thread.
 */
package cn.com.cynoro.networkconfig.activator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cynoro.networkconfig.enums.ConfigError;
import cn.com.cynoro.tool.utils.ConfigUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

class NewHotspotActivator extends BaseSmartActivator {

    private static final String TAG = "HotspotActivator";
    private static final String SERVER_IP = ConfigUtil.Companion.getSetting("hotspotDeviceIp", "192.168.10.254");
    /**
     * The same port is used for the UDP request and the TCP connection; Integer.parseInt throws
     * NumberFormatException during class initialisation if the stored setting is not numeric.
     */
    private static final int SERVER_PORT = Integer.parseInt(ConfigUtil.Companion.getSetting("deviceControlPort", "4320"));
    private static final String AP_NAME = "WECHAT_TEST___030b";

    /**
     * These connection fields are written by worker threads and closed by closeSocket, which may
     * run on the caller's, timer or UDP thread.
     */
    private Socket socket;
    private PrintWriter output;
    private BufferedReader input;
    private DatagramSocket dataSocket;
    private Handler mHandler = new Handler();

    // 0: not started, 1: started, 2: stopped, 3: success, 4: timeout
    private AtomicInteger mTaskStatus = new AtomicInteger(TASK_STATUS_NONE);

    private Timer mTimeoutTimer;

    public NewHotspotActivator(Context context) {
        super(context);
    }

    @Override
    public void startConfigWifi(String targetSSID, String wifiPwd, String token, int timeOutInMs) {
        // A null, empty or whitespace-only SSID is rejected before any status or socket is
        // touched.
        if (targetSSID == null || TextUtils.isEmpty(targetSSID.trim())) {
            notifyError(ConfigError.SSIDEmpty);
            return;
        }

        final int curStatus = mTaskStatus.get();
        // Only a running task blocks a new start, so after stop, success or timeout a new run
        // reuses the same fields.
        if (curStatus == TASK_STATUS_START) {
            notifyError(ConfigError.StartDuplicate);
            return;
        }

        realStart(targetSSID, wifiPwd, token, timeOutInMs);
    }

    private void realStart(String targetSSID, String wifiPwd, String token, int timeOutInMs) {
        // The status must be started before the thread runs, because sendData throws as soon as it
        // sees any other status.
        mTaskStatus.set(TASK_STATUS_START);

        new Thread(new UDPTask(targetSSID, wifiPwd, token)).start();

        startTimeoutCountDown(timeOutInMs);
    }

    @Override
    public void stopConfigWifi() {
        final int curStatus = mTaskStatus.get();
        if (curStatus == TASK_STATUS_STOP) {
            return;
        }

        // The status is not changed here; closing the datagram socket makes the blocked receive in
        // UDPTask throw, so its finally block sets the stopped status and reports SocketError.
        mHandler.removeCallbacksAndMessages(null);
        closeSocket();
        stopTimeoutCountDown();
    }

    //******************************* Timeout CountDown **********************************************//
    private void startTimeoutCountDown(int timeOutInMs) {
        stopTimeoutCountDown();

        mTimeoutTimer = new Timer();
        // The task runs once on the Timer's own thread after timeOutInMs milliseconds.
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "计时时间到！");
                cancel();
                stopTimeoutCountDown();
                Log.d(TAG, "status: " + mTaskStatus.get() + mOnConfigListener);

                // A task that has already succeeded or stopped is left alone, so no late TimeOut
                // follows a result.
                if(mTaskStatus.get() == TASK_STATUS_START) {
                    markTaskTimeout();
                }
            }
        }, timeOutInMs);
    }

    private void markTaskTimeout() {
        // TIMEOUT is set before the socket is closed, so the UDP thread's finally block sees it
        // and does not add SocketError after TimeOut.
        mTaskStatus.set(TASK_STATUS_TIMEOUT);
        Log.d(TAG, "BEFORE NOTIFY");
        notifyError(ConfigError.TimeOut);
        Log.d(TAG, "BEFORE CLOSE");
        closeSocket();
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

    private void notifySuccess(String productId, String deviceId) {
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigSuccess(productId, deviceId);
        }
    }

    private void notifyError(ConfigError error) {
        Log.d(TAG, "notifyError() called with: error = [" + error + "]");
        if (mOnConfigListener != null) {
            mOnConfigListener.onConfigFailed(error);
        }
    }

    /**
     * Each close step has its own try, so a failure in one does not skip the rest; socket is set
     * only by ConnectTask and stays null otherwise.
     */
    private void closeSocket() {
        if (dataSocket != null) {
            try {
                dataSocket.disconnect();
                dataSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (socket != null) {
            try {
                socket.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes one message on its own thread; PrintWriter does not throw IOException, so write
     * errors show only through checkError.
     */
    class SendTask implements Runnable {

        private String message;

        SendTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                output.write(message);
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs each non-empty line read from the TCP connection; TextUtils.isEmpty also treats the
     * null that readLine returns at end of stream as empty.
     */
    class ReadTask implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    String message = input.readLine();
                    if (!TextUtils.isEmpty(message)) {
                        Log.d(TAG, "收到数据：" + message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the same configuration over TCP instead of UDP, using the fixed token string rather
     * than the caller's token and no version field.
     */
    class ConnectTask implements Runnable {

        private String ssid, password;

        public ConnectTask(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        public void run() {
            try {
                socket = new Socket(SERVER_IP, SERVER_PORT);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The reader thread is started before the command is sent, so replies are logged
                // as they arrive.
                new Thread(new ReadTask()).start();
                JSONObject object = new JSONObject();
                object.put("ssid", ssid);
                object.put("password", password);
                object.put("cmdType", 1);
                object.put("token", "YOUR_TOKEN");
                new Thread(new SendTask(object.toString())).start();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                closeSocket();
            } catch (IOException e) {
                e.printStackTrace();
                closeSocket();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class UDPTask implements Runnable {

        private String ssid, password, token;

        UDPTask(String ssid, String password, String token) {
            this.ssid = ssid;
            this.password = password;
            this.token = token;
        }

        /**
         * Builds, for example,
         * {"ssid":"Home","password":"pw","cmdType":1,"token":"t","version":"1"}; cmdType 1 is the
         * request and a reply with cmdType 2 counts as success.
         */
        String getSendData() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("ssid", ssid);
            object.put("password", password);
            object.put("cmdType", 1);
            object.put("token", token);
            object.put("version", "1");
            return object.toString();
        }

        @Override
        public void run() {
            try {
                sendData();

                // With a limit of Integer.MAX_VALUE, resending is ended in practice by the timer
                // or a status change, not by the count; a 60000 ms timeout allows about 30
                // attempts of 2 s each.
                final int MAX_RESPOND_COUNT = Integer.MAX_VALUE;
                int resendCount = 1;

                DatagramPacket packet = null;
                boolean receiveDevSent = false;
                while (!receiveDevSent) {
                    try {
                        byte[] buff = new byte[1024];
                        packet = new DatagramPacket(buff, buff.length);

                        // Blocks for at most the 2 s timeout that sendData sets, then throws
                        // SocketTimeoutException.
                        dataSocket.receive(packet);
                        receiveDevSent = true;
                        Log.e(TAG, "接收设备端回复成功");
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        Log.e(TAG, "接收设备端回复超时");
                        // After a stop or timeout the loop throws instead of resending; the catch
                        // below swallows it and the finally block decides what is reported.
                        if (mTaskStatus.get() != TASK_STATUS_START) {
                            throw new RuntimeException("任务不是启动状态, 不重发");
                        }
                        if (resendCount < MAX_RESPOND_COUNT) {
                            ++resendCount;
                            Log.e(TAG, "接收设备端回复超时，重发第" + resendCount + "次");
                            sendData();
                        } else {
                            markTaskTimeout();
                            throw new RuntimeException("超过最大发送次数，算超时");
                        }
                    }
                }

                // Only getLength bytes are decoded; a reply longer than the 1024-byte buffer is
                // cut off and may fail JSON parsing.
                String serverData = new String(packet.getData(), 0, packet.getLength());
                Log.v(TAG, "服务器端发过来的数据。。。。。" + serverData);

                if (!TextUtils.isEmpty(serverData)) {
                    JSONObject json = new JSONObject(serverData);
                    int cmdType = json.optInt("cmdType");
                    String productId = json.optString("product_id");
                    String deviceId = json.optString("device_id");

                    // optInt gives 0 and optString gives an empty string for absent keys, so a
                    // reply without cmdType counts as failure.
                    if (cmdType == 2) {
                        mTaskStatus.set(TASK_STATUS_SUCCESS);
                        notifySuccess(productId, deviceId);
                    } else {
                        // The status is still started here, so the finally block follows this
                        // WifiDataSendFailed with SocketError.
                        notifyError(ConfigError.WifiDataSendFailed);
                    }
                } else {
                    notifyError(ConfigError.WifiDataSendFailed);
                }
            } catch (Exception e) {
                // Catches the status RuntimeExceptions thrown above, closed-socket IOExceptions
                // and JSON parse errors alike.
                e.printStackTrace();
            } finally {
                // 任务结束时，自动把状态置为停止
                if (mTaskStatus.get() != TASK_STATUS_SUCCESS && mTaskStatus.get() != TASK_STATUS_TIMEOUT) {
                    mTaskStatus.set(TASK_STATUS_STOP);
                    notifyError(ConfigError.SocketError);
                }
                // The timer is cancelled on every exit, so no TimeOut arrives after the thread has
                // finished.
                stopTimeoutCountDown();
            }
        }

        private void sendData() throws InterruptedException, JSONException, IOException {
            String localIP = "";
            // Polls every 500 ms until a usable address exists, and gives up by throwing once the
            // task leaves the started status.
            while (TextUtils.isEmpty(localIP)) {
                final int curStatus = mTaskStatus.get();
                if (curStatus != TASK_STATUS_START) {
                    throw new RuntimeException("任务不是启动状态");
                }
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int ipAddress = wifiInfo.getIpAddress();
                    localIP =
                            (ipAddress & 0xFF)
                                    + "."
                                    + ((ipAddress >> 8) & 0xFF)
                                    + "."
                                    + ((ipAddress >> 16) & 0xFF)
                                    + "."
                                    + "1";

                    Log.d(TAG, "热点服务ip是 ：" + localIP);
                    if (localIP.startsWith("0")) {
                        localIP = "";
                        Log.e(TAG, "获取到的ip以0开头，不合法");
                    }
                }

                if (TextUtils.isEmpty(localIP)) {
                    Log.d(TAG, "获取不到ip地址，延时500ms");
                    Thread.sleep(500);
                }
            }
            byte[] sendData = getSendData().getBytes();
            if (dataSocket != null) {
                //重发时关掉上一次的 socket
                dataSocket.close();
            }
            // Each attempt uses a new socket and local port, and the reply must reach this socket
            // because run receives on it.
            dataSocket = new DatagramSocket();

            DatagramPacket sendPacket =
                    new DatagramPacket(
                            sendData, sendData.length, InetAddress.getByName(localIP), SERVER_PORT);
            dataSocket.send(sendPacket);
            // The timeout is set after sending and before run calls receive, so every wait in the
            // loop is bounded.
            dataSocket.setSoTimeout(2 * 1000); // 设置超时2s
        }
    }
}
