/*
 * Connects the scan activator and `BleManager` connection events to a single `OnDeviceListener`
 * supplied by the UI. `controlDevice` turns a JSON attribute set into BLE packets for the current
 * device. If that device is already connected, the packets are written at once. Otherwise they are
 * parked in `mBleEventListener.byteArr`, a connect is started, and `onBleConnected` flushes them.
 * Only one listener slot exists, so each registration replaces the previous one.
 */
package cn.com.cynoro.ui.config.net.ble

import android.app.Activity
import android.bluetooth.le.ScanResult
import android.content.Context
import android.text.TextUtils
import android.util.Log

import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.networkconfig.activator.CynoroSmartActivator
import cn.com.cynoro.networkconfig.entity.DeviceInfo
import cn.com.cynoro.networkconfig.enums.ConfigError
import cn.com.cynoro.networkconfig.manager.BleManager
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.ble.bean.DeviceAttrStatusInfo
import cn.com.cynoro.ui.config.net.ble.rn.RNDeviceStatus

import java.util.Arrays

object BleConnectHelper : CynoroSmartActivator.OnBluetoothConfigListener {

   /**
    * The single UI listener; it is null before `registerBleEventListener` and after
    * `unregisterBleEventListener`.
    */
   private var callback: OnDeviceListener? = null

   private val mBleEventListener = object : BleManager.AppBleEventListener("") {
      // Packets waiting for a connection; they are set by `controlDevice` and cleared once
      // written.
      var byteArr: MutableList<ByteArray>? = null

      override fun onBleConnected(deviceMac: String) {
         super.onBleConnected(deviceMac)

         // Pending bytes are written only when the connected MAC is still the current device;
         // otherwise the loading dialog is closed and the bytes stay pending.
         if (!CollectionUtils.isEmpty(byteArr) && deviceMac == AppBleDevicesManager.getInstance().getCurrentDevice()) {
            BleManager.getInstance().writeNoResp(deviceMac, byteArr!!)
            byteArr = null
         }
         else {
            DialogHelper.dismissLoadingDialog()

            ULog.e("设备已连接，但状态数据非法，deviceMac：$deviceMac, currentDevice: ${AppBleDevicesManager.getInstance().getCurrentDevice()}， byteArr大小：${CollectionUtils.size(byteArr)}")
         }

         Log.d("leee", "onBleConnected() returned: " + deviceMac)
         AppBleDevicesManager.getInstance().updateDeviceConnectState(mac, true)
         callback?.onConnect(deviceMac)
      }

      override fun onBleConnectFailed(deviceMac: String) {
         super.onBleConnectFailed(deviceMac)
         callback?.onFailure()
      }

      override fun onBleNotifyData(deviceMac: String, data: ByteArray) {
         super.onBleNotifyData(deviceMac, data)

         val isCurrentDevice = deviceMac == AppBleDevicesManager.getInstance().getCurrentDevice()

         Log.d("leee", "onBleNotifyData() returned: " + Arrays.toString(data))
      }
   }

   fun init(context: Context) {
      CynoroSmartActivator.getInstance(context)
         .init(this)
   }

   fun scanDevice(context: Context) {
      // The context is cast to `Activity`, so passing any other kind of context throws
      // `ClassCastException`.
      CynoroSmartActivator.getInstance(context)
         .scanBluetoothDevice(context as Activity)
   }

   fun stopScan(context: Context) {
      CynoroSmartActivator.getInstance(context).stopScanBluetoothDevice()
   }

   /**
    * Replaces any earlier callback and registers the shared event listener with `BleManager`.
    */
   fun registerBleEventListener(onDeviceListener: OnDeviceListener) {
      this.callback = onDeviceListener
      BleManager.getInstance().registerBleEventListener(mBleEventListener)
   }

   fun unregisterBleEventListener() {
      this.callback = null
      BleManager.getInstance().unregisterBleEventListener(mBleEventListener)
   }

   fun connectDevice(address: String) {
      if (!TextUtils.isEmpty(address)) {
         // The MAC is recorded on the listener before connecting, so later events can be matched
         // to this request.
         mBleEventListener.mac = address
         BleManager.getInstance().connectBleDevice(address)
      }
   }

   fun disConnectDevice(address: String) {
      if (!TextUtils.isEmpty(address)) {
         BleManager.getInstance().disconnectBleDevice(address)
      }
   }

   override fun onBluetoothDeviceDiscovery(device: ScanResult) {
      // An exception thrown by the UI callback is caught and printed here, so it never propagates
      // back into the activator.
      try {
         callback?.onBluetoothDeviceDiscovery(device)
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   /**
    * The pairing, Wi-Fi, MTU, permission and config-completion callbacks are accepted and ignored.
    */
   override fun onBluetoothPairingSuccess(activator: CynoroSmartActivator?) {

   }

   override fun onWifiChanged(wifi: String?) {

   }

   override fun onMTUChanged(activator: CynoroSmartActivator?, mtu: Int) {

   }

   override fun onPermissionDenied() {

   }

   override fun onConfigCompletion(activator: CynoroSmartActivator?, isSuccess: Boolean, error: ConfigError?, deviceInfo: DeviceInfo?) {

   }

   /**
    * 控制设备的状态（开关、亮度、场景、颜色）
    *
    * @param context
    */
   fun controlDevice(context: Context, json: String) {
      // The target MAC always comes from `AppBleDevicesManager`'s current device, never from the
      // JSON.
      var device = getRNDevice(json)

      // Nothing is sent when there is no current device or no attributes were parsed.
      if (!TextUtils.isEmpty(device.mac) && device.attrs != null) {
         val packages = BleDataUtils.getMsgPackages(context, device.attrs!!, true)
         val byteArr =  packages.map { HexUtils.hex2Bytes(it) }.toMutableList()

         // The not-connected path re-registers the listener so that `onBleConnected` fires and
         // writes `byteArr`; the connected path writes immediately.
         if (!BleManager.getInstance().isConnected(device.mac)) {
            ULog.d("mac: ${device.mac}, 尚未连接，准备连接")

            mBleEventListener.mac = device.mac
            mBleEventListener.byteArr = byteArr

            BleManager.getInstance().registerBleEventListener(mBleEventListener)
            BleManager.getInstance().connectBleDevice(device.mac)
         } else {
            ULog.d("mac: ${device.mac}, 已连接，准备发送")
            BleManager.getInstance().writeNoResp(device.mac, byteArr)
         }
      }
   }

   private fun getRNDevice(params: String): RNDeviceStatus {
      val mac: String = AppBleDevicesManager.getInstance().getCurrentDevice()
      // A JSON string that doesn't parse leaves `attr` null, which `controlDevice` then skips.
      val attr: DeviceAttrStatusInfo? = GsonUtils.getObject(params, DeviceAttrStatusInfo::class.java)

      return RNDeviceStatus(mac, attr)
   }

   interface OnDeviceListener {
      // 扫描到设备的回调
      fun onBluetoothDeviceDiscovery(device: ScanResult)

      fun onFailure()
      // 连接成功后
      fun onConnect(mac: String)
   }
}
