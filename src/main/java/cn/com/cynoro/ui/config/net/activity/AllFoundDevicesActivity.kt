/*
 * Lists the BLE devices found during network configuration and starts binding the one the user
 * taps. Scanning needs three checks, in this order: the location switch, the location permission,
 * then Bluetooth being enabled. When a check fails, a dialog either finishes the screen or opens a
 * settings page, and the result of that page runs the same check again. Tapping a device connects
 * over Bluetooth directly, or, for the Wi-Fi way, asks the presenter for a connect token, opens
 * BindDeviceProgressActivity on success and finishes. Scanning stops in onStop, and the BLE
 * listener and picture fetcher are released in onDestroy.
 */
package cn.com.cynoro.ui.config.net.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.AllFoundBleDeviceListAdapter
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.FoundDeviceContract
import cn.com.cynoro.ui.config.net.manager.BlePicFetcher
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.FoundDevicePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.gyf.immersionbar.ImmersionBar

/**
 * 全部设备列表
 */
class AllFoundDevicesActivity :
    BaseMVPActivity<FoundDeviceContract.View, FoundDevicePresenter>(),
    FoundDeviceContract.View {
    /**
     * Internal so that other classes in the module can update the list; AllFoundDevicesPicArchive
     * reaches it through listener.activity.
     */
    internal var deviceListAdapter: AllFoundBleDeviceListAdapter? = null
    private var switchDialog: Dialog? = null
    /**
     * Device picked on the Wi-Fi path, stored before the token request so
     * onDeviceConnectTokenSuccess can pass it to BindDeviceProgressActivity.
     */
    internal var addingBleDevice: BluetoothDevice? = null
    /**
     * Blocks repeated taps while a token request is pending; both presenter callbacks clear it
     * again.
     */
    private var isAddingDevice: Boolean = false
    /**
     * Set once a Bluetooth connect has been started from the list.
     */
    internal var isAddingBle: Boolean = false
    /**
     * Kept so a repeated permission check does not stack a second denial dialog on top of one
     * already showing.
     */
    private var showPermissionDeniedDialog: Dialog? = null
    private var wifiSSId: String? = null
    private var wifiPwd: String? = null

    /**
     * 上个界面传入的配网方式
     */
    internal var networkType: Int? = null

    /**
     * 产品ID
     */
    private var productId: String? = null

    /**
     * 设置页点击跳转会跳转到设置页
     * 这里要再次检测
     */
    private val locSwitchForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { checkLocationSwitch() }

    override fun getLayoutResId() = R.layout.confignet_activity_all_found_devices

    /**
     * 无法获取定位权限的时候，需要手动前往设置页开启
     */
    private val locPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )
    { checkLocPermission() }

    /**
     * Receives the answer to the system Bluetooth enable request: RESULT_OK starts the scan,
     * anything else shows requestAgain, which can launch the same request again. The user either
     * enables Bluetooth or finishes the screen.
     */
    private val blePermissionForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            BleConnectHelper.scanDevice(mContext)
        } else {
            requestAgain()
        }
    }

    override fun initIntentData() {
        super.initIntentData()
        productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        // Falls back to the SmartConfig way when the intent carries no configuration way.
        networkType =
            intent.getIntExtra(EXTRA_NETWORK_TYPE, DeviceConfigWay.SmartConfig.getWay())
        wifiSSId = intent.getStringExtra(EXTRA_SSID)
        wifiPwd = intent.getStringExtra(EXTRA_PWD)
    }

    /**
     * showFoundBleTips runs before the adapter is created further down, so the tip first shows 0
     * devices.
     */
    override fun initView() {
        findViewById<View>(R.id.searching_ble_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.search_ble_result_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_found_device_top).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ll_searching_ble_result_top).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_search_ble_result_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_searching_ble_close).setOnClickListener { finish() }
        showFoundBleTips()
        ImmersionBar.with(this)
            .statusBarColor(R.color.confignet_pageBg)
            .statusBarDarkFont(true)
            .init()
        val divider = RecyclerViewDivider
            .with(this)
            .color(ContextCompat.getColor(this, R.color.confignet_divider))
            .inset(DensityUtils.dp2px(15f), DensityUtils.dp2px(0f))
            .build()
        divider.addTo(findViewById<RecyclerView>(R.id.rv_all_found_devices))
        deviceListAdapter = AllFoundBleDeviceListAdapter()
        findViewById<RecyclerView>(R.id.rv_all_found_devices)
            .adapter = deviceListAdapter
        deviceListAdapter?.setOnAddClickListener(object :
            AllFoundBleDeviceListAdapter.OnAddClickListener {
            override fun onAddClick(item: ScanResult) {
                // A null networkType fails this test and takes the Wi-Fi branch.
                if (networkType != null
                    && networkType == DeviceConfigWay.BlueToothConfig.getWay()
                ) {
                    //蓝牙配网
                    BleConnectHelper.connectDevice(item.device.address)
                    DialogHelper.showLoadingDialog(this@AllFoundDevicesActivity)
                    isAddingBle = true
                } else {
                    //WIFI
                    if (!isAddingDevice) {
                        // Set before the presenter call so a second tap during the request is
                        // ignored.
                        isAddingDevice = true
                        addingBleDevice = item.device
                        mPresenter.getDeviceConnectToken(
                            ConfigNetDataManager.getInstance().getFamilyInfo(mContext)?.id ?: ""
                        )
                    }
                }
            }
        }
        )
    }

    /**
     * Switches from the searching layout to the result layout and refreshes the found-device
     * count.
     */
    internal fun showBleResult() {
        findViewById<View>(R.id.searching_ble_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.search_ble_result_layout).visibility = View.VISIBLE
        showFoundBleTips()
    }

    private fun showFoundBleTips() {
        // Counts 0 when the adapter or its data is still null; the second format argument is
        // always passed as "0".
        val size = deviceListAdapter?.data?.size ?: 0
        findViewById<TextView>(R.id.tv_searching_ble_device_result).text = getString(
            R.string.searching_ble_device_result,
            size.toString(),
            "0"
        )
    }


    /**
     * The BLE listener is registered before the check chain starts, so results from the scan
     * started at the end of that chain reach this screen.
     */
    override fun initData() {
        super.initData()
        //蓝牙初始化
        BleConnectHelper.init(mContext)
        BleConnectHelper.registerBleEventListener(AllFoundDevicesBleListener(this))
        checkLocationSwitch()
    }

    /**
     * 由于在多个地方会被调用
     * 抽出来个方法
     * **/
    private fun checkLocPermission() {
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe { granted ->
                if (granted) {
                    blePermissionForResult.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                } else {
                    // Returns early while a denial dialog is already showing, because this check
                    // runs again each time the app details page returns.
                    if (showPermissionDeniedDialog != null
                        && showPermissionDeniedDialog!!.isShowing
                    ) return@subscribe
                    showPermissionDeniedDialog = DialogUtils.showDialog(
                        mContext, R.string.take_location,
                        R.string.request_ble_location,
                        callBack = object : DialogUtils.Companion.CallBack {
                            override fun leftClick() {
                                super.leftClick()
                                finish()
                            }

                            override fun rightClick() {
                                super.rightClick()
                                showPermissionDeniedDialog?.dismiss()
                                showPermissionDeniedDialog = null
                                // Opens the app details page through locPermission, whose callback
                                // calls checkLocPermission again on return.
                                ConfigNetHelper.gotoAppDetailForResult(locPermission)
                            }
                        }
                    )
                }
            }
    }

    /**
     * 检查位置信息开关是否开启
     * **/
    private fun checkLocationSwitch() {
        // Only asks for location permission once the location switch is on; otherwise asks the
        // user to turn the switch on.
        if (NetworkUtils.isOPenGPS(this)) {
            checkLocPermission()
        } else {
            onLocSwitchClose()
        }
    }

    fun onLocSwitchClose() {
        // Avoids a second dialog when the check runs again while one is still showing.
        if (switchDialog != null && switchDialog!!.isShowing) return
        switchDialog = DialogUtils.showDialog(
            this, R.string.request_location,
            R.string.request_location_mes,
            callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    finish()
                }

                override fun rightClick() {
                    super.rightClick()
                    // On return, locSwitchForResult calls checkLocationSwitch again, so the prompt
                    // repeats until the switch is on or the user leaves.
                    locSwitchForResult.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            })
        switchDialog?.show()
    }

    override fun onStop() {
        super.onStop()
        // Stops scanning whenever the screen is no longer visible.
        BleConnectHelper.stopScan(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        BlePicFetcher.release()
        // Unregisters after super.onDestroy so no further BLE events reach this finished activity.
        BleConnectHelper.unregisterBleEventListener()
    }

    override fun createPresenter(): FoundDevicePresenter = FoundDevicePresenter()

    override fun onDeviceConnectTokenFailed(e: String?) {
        // Shows the error message only when the presenter supplies one; the flag below is cleared
        // either way so the user can tap a device again.
        e?.let { showToast(this, e) }
        isAddingDevice = false
    }

    override fun onDeviceConnectTokenSuccess(token: String) {
        isAddingDevice = false
        // A missing SSID or password is passed on as an empty string.
        BindDeviceProgressActivity.start(
            this,
            networkType,
            productId,
            token,
            wifiSSId ?: "",
            wifiPwd ?: "",
            addingBleDevice
        )
        finish()
    }

    /**
     * Shown when Bluetooth is not enabled: cancel finishes the screen, while confirm asks the
     * system to enable Bluetooth again.
     */
    private fun requestAgain() {
        DialogUtils.showDialog(this, R.string.request_ble,
            R.string.request_ble_mes,
            btnLeft = R.string.cancel,
            callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    finish()
                }

                override fun rightClick() {
                    super.rightClick()
                    blePermissionForResult.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
            })
    }

    companion object {
        private const val EXTRA_PRODUCT_ID = "extra_product_id"
        private const val EXTRA_NETWORK_TYPE = "extra_network_type"
        private const val EXTRA_SSID = "extra_ssid"
        private const val EXTRA_PWD = "extra_pwd"

        /**
         * Packs the extras that initIntentData reads back; the keys must match those constants.
         */
        fun start(context: Context, networkType: Int?, productId: String?, ssid: String, pwd: String) {
            val intent = Intent(context, AllFoundDevicesActivity::class.java).apply {
                putExtra(EXTRA_PRODUCT_ID, productId)
                putExtra(EXTRA_NETWORK_TYPE, networkType)
                putExtra(EXTRA_SSID, ssid)
                putExtra(EXTRA_PWD, pwd)
            }
            context.startActivity(intent)
        }
    }
}
