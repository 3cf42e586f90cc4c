package cn.com.cynoro.networkconfig.activator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.UUID;

import cn.com.cynoro.networkconfig.entity.DeviceInfo;
import cn.com.cynoro.networkconfig.enums.ConfigError;
import cn.com.cynoro.networkconfig.enums.UASActivatorMode;

/**
 * 配网入口：按配网方式选择 AirKiss 广播、设备热点或蓝牙配网，结果在主线程回调给 {@link OnBluetoothConfigListener}
 */
public class CynoroSmartActivator {

    public interface OnBluetoothConfigListener {
        /** 配网结束：成功时带设备信息，失败时带错误 */
        void onConfigCompletion(CynoroSmartActivator activator, boolean success, ConfigError error, DeviceInfo deviceInfo);

        /** 扫描到蓝牙设备 */
        void onBluetoothDeviceDiscovery(ScanResult result);

        /** 蓝牙连接并开启通知成功，可以发送配网数据 */
        void onBluetoothPairingSuccess(CynoroSmartActivator activator);

        /** 手机连接的 wifi 变化 */
        void onWifiChanged(String ssid);

        void onMTUChanged(CynoroSmartActivator activator, int mtu);

        /** 缺少蓝牙扫描所需权限 */
        void onPermissionDenied();
    }

    //默认通信用的蓝牙服务及特征值（与 BleManager 一致）
    private static final String DEFAULT_SERVICE_UUID = "FFB0";
    private static final String DEFAULT_WRITE_UUID = "FFB1";
    private static final String DEFAULT_NOTIFY_UUID = "FFB2";
    private static final String DEFAULT_OTA_WRITE_UUID = "FFB4";
    private static final String DEFAULT_OTA_NOTIFY_UUID = "FFB5";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @SuppressLint("StaticFieldLeak")
    private static volatile CynoroSmartActivator sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnBluetoothConfigListener mListener;
    private BaseSmartActivator mCurrentActivator;
    private BluetoothActivator mBluetoothActivator;
    private BroadcastReceiver mWifiReceiver;

    private CynoroSmartActivator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CynoroSmartActivator getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CynoroSmartActivator.class) {
                if (sInstance == null) {
                    sInstance = new CynoroSmartActivator(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置回调，传 null 取消回调
     */
    public void init(OnBluetoothConfigListener listener) {
        mListener = listener;
        if (listener != null) {
            registerWifiReceiver();
        } else {
            unregisterWifiReceiver();
        }
    }

    public void startConfigWifi(UASActivatorMode mode, String ssid, String password, String token, int timeout) {
        if (mCurrentActivator != null && mCurrentActivator != mBluetoothActivator) {
            mCurrentActivator.stopConfigWifi();
        }
        switch (mode) {
            case UASActivatorModeHotspot:
                mCurrentActivator = new NewHotspotActivator(mContext);
                break;
            case UASActivatorModeBLE:
                mCurrentActivator = getBluetoothActivator();
                break;
            case UASActivatorModeBroadcast:
            default:
                mCurrentActivator = new AirkissActivator(mContext);
                break;
        }
        mCurrentActivator.setOnConfigListener(mConfigListener);
        mCurrentActivator.startConfigWifi(ssid, password, token, timeout);
    }

    public void stopConfigWifi() {
        if (mCurrentActivator != null) {
            mCurrentActivator.stopConfigWifi();
            mCurrentActivator = null;
        }
    }

    /**
     * 扫描蓝牙设备，结果由 {@link OnBluetoothConfigListener#onBluetoothDeviceDiscovery} 回调
     */
    public void scanBluetoothDevice(Activity activity) {
        if (!hasBluetoothPermission(activity)) {
            if (mListener != null) {
                mListener.onPermissionDenied();
            }
            return;
        }
        BluetoothActivator activator = getBluetoothActivator();
        if (!activator.isBluetoothEnabled()) {
            notifyFailed(ConfigError.BLENotEnabled);
            return;
        }
        activator.scanBluetoothDevice();
    }

    public void stopScanBluetoothDevice() {
        if (mBluetoothActivator != null) {
            mBluetoothActivator.stopScanBluetoothDevice();
        }
    }

    public void connectBluetoothDevice(BluetoothDevice device) {
        getBluetoothActivator().connectBluetoothDevice(device);
    }

    /**
     * 设置蓝牙服务及特征值，可传 16 位短 UUID（如 "FFB0"）或完整 UUID
     */
    public void setOtaUUID(String serviceUUID, String notifyUUID, String writeUUID, String otaWriteUUID, String otaNotifyUUID) {
        BluetoothActivator activator = getBluetoothActivator();
        activator.stopConfigWifi();
        activator.setOtaUUID(toUUID(serviceUUID), toUUID(writeUUID), toUUID(notifyUUID),
                CLIENT_CHARACTERISTIC_CONFIG, toUUID(otaWriteUUID), toUUID(otaNotifyUUID));
        activator.initParams();
    }

    private BluetoothActivator getBluetoothActivator() {
        if (mBluetoothActivator == null) {
            mBluetoothActivator = new BluetoothActivator(mContext);
            mBluetoothActivator.setBluetoothListener(mBluetoothListener);
            mBluetoothActivator.setOnConfigListener(mConfigListener);
            mBluetoothActivator.setOtaUUID(toUUID(DEFAULT_SERVICE_UUID), toUUID(DEFAULT_WRITE_UUID), toUUID(DEFAULT_NOTIFY_UUID),
                    CLIENT_CHARACTERISTIC_CONFIG, toUUID(DEFAULT_OTA_WRITE_UUID), toUUID(DEFAULT_OTA_NOTIFY_UUID));
            mBluetoothActivator.setOta(false);
            mBluetoothActivator.initParams();
        }
        return mBluetoothActivator;
    }

    private static UUID toUUID(String uuid) {
        if (uuid.length() == 4) {
            return UUID.fromString("0000" + uuid + "-0000-1000-8000-00805f9b34fb");
        }
        return UUID.fromString(uuid);
    }

    private boolean hasBluetoothPermission(Context context) {
        // 调用方扫描前申请的是定位权限
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void registerWifiReceiver() {
        if (mWifiReceiver != null) {
            return;
        }
        mWifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OnBluetoothConfigListener listener = mListener;
                if (listener != null) {
                    listener.onWifiChanged(getCurrentSsid());
                }
            }
        };
        ContextCompat.registerReceiver(mContext, mWifiReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION), ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterWifiReceiver() {
        if (mWifiReceiver != null) {
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWifiReceiver = null;
        }
    }

    private String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    //******************************* 各配网方式的回调，切到主线程 **********************************************//
    private final BaseSmartActivator.ActivatorConfigListener mConfigListener = new BaseSmartActivator.ActivatorConfigListener() {
        @Override
        public void onConfigSuccess(final String productId, final String deviceId) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onConfigCompletion(CynoroSmartActivator.this, true, null, new DeviceInfo(productId, deviceId));
                }
            });
        }

        @Override
        public void onConfigFailed(final ConfigError e) {
            notifyFailed(e);
        }
    };

    private final BluetoothActivator.BluetoothListener mBluetoothListener = new BluetoothActivator.BluetoothListener() {
        @Override
        public void onBluetoothDeviceDiscovery(final ScanResult device) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onBluetoothDeviceDiscovery(device);
                }
            });
        }

        @Override
        public void onBluetoothPairingSuccess() {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onBluetoothPairingSuccess(CynoroSmartActivator.this);
                }
            });
        }

        @Override
        public void onMTUChanged(final int mtu) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onMTUChanged(CynoroSmartActivator.this, mtu);
                }
            });
        }
    };

    private void notifyFailed(final ConfigError e) {
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onConfigCompletion(CynoroSmartActivator.this, false, e, null);
            }
        });
    }
}
