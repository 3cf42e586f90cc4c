/*
 * A test screen that scans for BLE devices, lists them, connects to the one the user taps, and
 * then queries its OTA version or sends it a firmware file. initData sets the OTA UUIDs, starts
 * BleConnectHelper, begins a scan one second later and registers a listener that adds new named
 * devices to the adapter. A tapped row is stored in mCurrentBle and connected, and onConnect opens
 * OTA notifications only for that address. BleManager reports version, progress and result through
 * the IOTACallback methods registered under TAG. onStop stops the scan and disconnects, while
 * onDestroy clears pending posts, resets the OTA flag and drops the listener.
 */
package cn.com.cynoro.ui.config.net.activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.networkconfig.activator.CynoroSmartActivator
import cn.com.cynoro.networkconfig.callbacks.IOTACallback
import cn.com.cynoro.networkconfig.manager.BleManager
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.TestOTAAdapter
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper

import java.io.File

class TestOTAActivity : BaseActivity(), IOTACallback {

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_ota_test
    }

    private var isScanning = false
    private val mHandler = Handler()
    var mAdapter: TestOTAAdapter? = null
    val TAG = this::class.java.name

    override fun initView() {
        mAdapter = TestOTAAdapter()
        // The tapped device is kept in mCurrentBle so both buttons and onConnect can use its
        // address.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            mCurrentBle = mAdapter!!.data[position]
            mCurrentBle?.name

            BleConnectHelper.connectDevice(mCurrentBle?.address!!)
        }
        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_device).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_device).adapter = mAdapter


        findViewById<Button>(R.id.close_page).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.confignet_button).setOnClickListener {
            // Both buttons return early until a device has been picked from the list.
            val address = mCurrentBle?.address ?: return@setOnClickListener
            BleManager.getInstance(this).queryOTAVersion(address)
        }


        findViewById<Button>(R.id.confignet_button3).setOnClickListener {
            val address = mCurrentBle?.address ?: return@setOnClickListener
            // The firmware image is read from a fixed path under the app's external files
            // directory.
            val outFile = File(getExternalFilesDir(null), "test_ota/fota_1.0.4.bin")

            BleManager.getInstance(this).setBleFirmwareUpdate(
                address, "1.0.4",
                outFile.absolutePath, 0
            );

        }

        // Registering under TAG lets BleManager send version, progress and update results to this
        // activity.
        BleManager.getInstance(this).addIOTACallback(TAG, this);
        //OTA 指令走 OTA 写特征值
        BleManager.getInstance(this).setOTAFlag(true)
    }

    override fun resultVersion(mac: String, version: String) {


        findViewById<TextView>(R.id.tv_version).text = "当前版本：$version"
    }

    override fun setOTAProgress(mac: String, progress: Int, isComplete: Boolean) {
        findViewById<TextView>(R.id.tv_ota_progress).text = "OTA进度：${progress}%"
    }

    override fun firmwareUpdateResult(mac: String, isUpdateComplete: Boolean) {
        var text = if (isUpdateComplete) "固件升级成功" else "固件升级失败"
        ToastUtils.showCenterLong(this, text)
    }


    var mCurrentBle: BluetoothDevice? = null
    override fun initData() {
        super.initData()
        // isScanning is set here and never cleared, so every onStop after initData calls stopScan.
        isScanning = true;


        //设置ota更新的uuid
        CynoroSmartActivator.getInstance(this)
            .setOtaUUID("FFB0", "FFB2", "FFB1", "FFB4", "FFB5")

        BleConnectHelper.init(this);
        // The scan starts one second after init, and onDestroy removes this post if it has not run
        // yet.
        mHandler.postDelayed({
            BleConnectHelper.scanDevice(this)
        }, 1000)

        BleConnectHelper.registerBleEventListener(object : BleConnectHelper.OnDeviceListener {

            override fun onBluetoothDeviceDiscovery(device: ScanResult) {

                // A device already in the list, matched by MAC address, is ignored, so repeated
                // scan results add no duplicates.
                if (mAdapter?.data?.any { data -> data.address == device.device.address } == true)
                    return
                device.device.apply {
                    // Devices with a null or empty name are never shown.
                    if (!TextUtils.isEmpty(device.device.name)) {
                        mAdapter?.data?.add(device.device)
                        mAdapter?.notifyDataSetChanged()
                    }
                }

            }


            override fun onConnect(mac: String) {
                // Only the tapped device gets OTA notifications opened, and connect events for
                // other addresses are ignored.
                if (mac == mCurrentBle?.address) {
                    BleManager.getInstance(this@TestOTAActivity).openOTANotify(mac)
                    ToastUtils.showCenterLong(this@TestOTAActivity, "连接" + mCurrentBle?.name + "成功")
                }

            }

            override fun onFailure() {

            }
        })


    }


    override fun onStop() {
        super.onStop()
        if (isScanning) {
            BleConnectHelper.stopScan(this);
        }

        // Leaving the screen disconnects the picked device, so OTA commands need a fresh tap and
        // connect after returning.
        mCurrentBle?.address?.apply {

            if (!TextUtils.isEmpty(this)) {
                BleConnectHelper.disConnectDevice(this)
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // This undoes the setOTAFlag(true) from initView, so other screens using BleManager stop
        // routing commands to the OTA characteristic.
        BleManager.getInstance(this).setOTAFlag(false)
        BleConnectHelper.unregisterBleEventListener();
    }

}
