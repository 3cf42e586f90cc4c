/*
 * Helpers that join, inspect and open the settings for Wi-Fi through the system WifiManager.
 * connectWifi requests that the radio be switched on if needed, registers a configuration built by
 * createWifiInfo, and enables it, then reports the outcome to the WifiConnectCallback.
 * createWifiInfo wraps the SSID in double quotes and getCurrentWifi strips them again, so names
 * read back match the names passed in. goWifiSettings and isWifiEnabled are thin wrappers over the
 * settings screen and the radio's enabled flag.
 */
package cn.com.cynoro.ui.config.net.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class WifiUtils {
    private static final String TAG = "WifiUtils";

    public static void connectWifi(Context context, String targetSsid, String targetPwd,
                                   WifiConnectCallback callBack) {
        // With no callback the result has nowhere to go, so the method returns without touching
        // Wi-Fi.
        if (context == null || callBack == null) {
            Log.i(TAG, "context == null || callBack == null");
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // setWifiEnabled only requests that the radio turn on; the code carries on at once without
        // waiting for it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // addNetwork returns -1 when the system rejects the configuration; the log text asks the
        // user to forget the saved network for the device in the phone's Wi-Fi list.
        int newNetworkId = wifiManager.addNetwork(createWifiInfo(targetSsid, targetPwd));
        if (newNetworkId == -1) {
            Log.i(TAG, "操作失败,需要您到手机wifi列表中取消对设备连接的保存");
            callBack.onConnectResult(false);
            return;
        }
        Log.i(TAG, "newNetworkId is:" + newNetworkId);
        // Passing true makes the system disable the other configured networks so it attempts only
        // this one; a true result means the request was accepted, not that the link is already up.
        boolean enableNetwork = wifiManager.enableNetwork(newNetworkId, true);
        if (!enableNetwork) {
            Log.i(TAG, "切换到指定wifi失败");
            callBack.onConnectResult(false);
        } else {
            Log.i(TAG, "切换到指定wifi成功");
            callBack.onConnectResult(true);
        }

    }

    /**
     * Builds a configuration for a plain-text SSID. An empty or null password gives an open
     * network; otherwise WPA/WPA2 PSK with TKIP and CCMP. For example, "Home" and "abc12345" give
     * SSID "\"Home\"" and preSharedKey "\"abc12345\"".
     */
    public static WifiConfiguration createWifiInfo(String targetSsid,
                                                   String password) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Clears every bitset so that only the flags set below are allowed.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + targetSsid + "\"";
        // TextUtils.isEmpty treats null and "" the same, so both produce an open network.
        if (TextUtils.isEmpty(password)) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            Log.i(TAG, "password is ''");
        } else {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    /**
     * Returns the connected SSID without its quotes, or "" when there is no usable name. For
     * example, "\"Home\"" becomes "Home", while an unquoted value such as the system's
     * unknown-SSID placeholder becomes "".
     */
    public static String getCurrentWifi(Context context) {
        WifiManager wifiMger = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String currentWifiName = "";
        if (null != wifiMger) {
            WifiInfo wifiInfo = wifiMger.getConnectionInfo();
            if (null != wifiInfo) {
                currentWifiName = wifiInfo.getSSID();
                // A length of 2 or less rejects "\"\"", which has nothing between the quotes,
                // along with shorter strings.
                if (currentWifiName.length() <= 2
                        || !currentWifiName.startsWith("\"")
                        || !currentWifiName.endsWith("\"")) {
                    return "";
                }
                // Drops the first and last characters: "\"Home\"" (length 6) becomes substring(1,
                // 5), which is "Home".
                currentWifiName = currentWifiName.substring(1,
                        currentWifiName.length() - 1);
            }
        }
        return currentWifiName;
    }

    /**
     * 跳转到wifi设置页面
     */
    public static void goWifiSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // This flag is needed because the context may not be an Activity, and starting an activity
        // from a non-activity context requires a new task.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
    }

    /**
     * Receives true only when enableNetwork accepted the network, and false when adding or
     * enabling it failed.
     */
    public interface WifiConnectCallback {
        void onConnectResult(boolean result);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

}
