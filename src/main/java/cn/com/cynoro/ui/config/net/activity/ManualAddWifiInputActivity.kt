/*
 * Collects the Wi-Fi SSID and password used to put a device on the network, then sends the user to
 * the next configuration step according to how the screen was launched. The three start overloads
 * pass a device category, a scanned product id, or a MAC with a source tag and Bluetooth device.
 * initIntentData reads these extras, and initData runs the location checks: first the location
 * switch, then the permission. When permission is granted, the input view is filled with the
 * current SSID and its saved password. "Next" either asks the presenter for a connect token (BLE
 * source) or opens ResetDeviceTipsActivity, and a NetConfigRetryEvent closes the screen.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.tool.utils.DoubleClickUtils
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.api.ApiConfig
import cn.com.cynoro.ui.config.net.ble.LocationManager
import cn.com.cynoro.ui.config.net.constants.DeviceCategoryNetworkWay
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.FoundDeviceContract
import cn.com.cynoro.ui.config.net.entity.DeviceCategory
import cn.com.cynoro.ui.config.net.event.NetConfigRetryEvent
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.FoundDevicePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper
import cn.com.cynoro.ui.config.net.widget.WifiInputView

import com.gyf.immersionbar.ImmersionBar

import java.util.ArrayList

import kotlinx.android.synthetic.main.confignet_activity_manual_add_wifi_input.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.greenrobot.eventbus.Subscribe

@BindEventBus
class ManualAddWifiInputActivity : BaseMVPActivity<FoundDeviceContract.View, FoundDevicePresenter>(),
    FoundDeviceContract.View {
    //手动添加wifi信息

    //是否读取上次密码
    private var readLastPwd: Boolean = false

    //选中的SSID
    private var selectedSSid: String? = null

    //扫描后得到的productId
    private var scanProductId: String? = null

    /**
     * Read from the same "extra_product_id" extra as scanProductId, so a MAC passed by the
     * Bluetooth start overload also ends up in scanProductId.
     */
    private var mac: String? = null

    //ble定位
    private var locationManager = LocationManager()

    /**
     * Holds the denial dialog while it is visible so that repeated denials do not stack several
     * dialogs.
     */
    var showPermissionDeniedDialog: Dialog? = null

    /**
     * Compared with "auto_ble" on Next; it becomes null when the launching intent carries no
     * "extra_from".
     */
    private var from: String? = ""

    private var bleDevice: BluetoothDevice? = null

    /**
     * Both launchers are registered as fields because the Activity Result API requires
     * registration before the activity is started. This one re-runs the switch check after
     * returning from system location settings.
     */
    private val locSwitchForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        checkLocationSwitch()
    }

    /**
     * Re-runs the permission check after returning from the app's system details page.
     */
    internal val locPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        checkLocationPermission()
    }

    private var categoryInfo: DeviceCategory? = null

    companion object {
        fun start(context: Context, category: DeviceCategory, readLastPwd: Boolean) {
            val intent = Intent(context, ManualAddWifiInputActivity::class.java)

            intent.putExtra("extra_sub_category_info", category)
            intent.putExtra("extra_read_last_password", readLastPwd)
            // Also persists the category as JSON under "last_sub_category_info" before launching.
            TPUtils.put(context, "last_sub_category_info", GsonUtils.formatString(category))
            context.startActivity(intent)
        }

        fun start(context: Context, scanProductId: String) {
            val intent = Intent(context, ManualAddWifiInputActivity::class.java)
            intent.putExtra("extra_product_id", scanProductId)
            context.startActivity(intent)
        }

        /**
         * The MAC is stored under "extra_product_id", the same key the scan overload uses.
         */
        fun start(context: Context, mac: String, from: String, bleDevice: BluetoothDevice) {
            val intent = Intent(context, ManualAddWifiInputActivity::class.java)
            intent.putExtra("extra_product_id", mac)
            intent.putExtra("extra_from", from)
            intent.putExtra("extra_ble_device", bleDevice)
            context.startActivity(intent)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_manual_add_wifi_input
    }

    override fun initIntentData() {
        super.initIntentData()
        val categoryInfo = intent.getSerializableExtra("extra_sub_category_info")
        this.categoryInfo = if (categoryInfo is DeviceCategory) categoryInfo else null
        scanProductId = intent.getStringExtra("extra_product_id")
        mac = intent.getStringExtra("extra_product_id")
        from = intent.getStringExtra("extra_from")
        readLastPwd = intent.getBooleanExtra("extra_read_last_password", false)
        bleDevice = intent.getParcelableExtra("extra_ble_device")
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
            .statusBarColor(R.color.confignet_pageBg)
            .statusBarDarkFont(true)
            .init()
    }


    override fun initView() {
        tv_manual_add_device_wifi_cancel.setOnClickListener {
            finish()
        }

        tv_select_24g_wifi_setting.setOnClickListener {
            //打开路由器设置网页
            val bundle = Bundle()
            // Opens the router-settings H5 page in the host web view through the ARouter path,
            // with an empty title.
            bundle.putString("extra_web_url", ApiConfig.getH5Url(this, ApiConfig.ROUTER_SETTING_URL))
            bundle.putString("extra_web_title", "")
            ArouterHelper.getInstance().build(this, "/cynoRoHost/BaseWebViewActivity", bundle)
        }

        tv_manual_add_wifi_next_step.setOnClickListener {
            //防止双击
            if (DoubleClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // String?.equals is null-safe, so a null source falls through to the non-BLE branch.
            // This branch does not finish here; onDeviceConnectTokenSuccess closes the screen
            // later.
            if (from.equals("auto_ble")) {
                //ble配网
                val familyId = ConfigNetDataManager.getInstance().getFamilyInfo(this)?.id ?: ""

                mPresenter.getDeviceConnectToken(familyId)
            } else {
                // Because the Bluetooth overload also fills this extra, a MAC launch whose source
                // is not "auto_ble" takes this path too.
                if (!scanProductId.isNullOrEmpty()) {
                    //从二维码扫码进入,到复位设备界面
                    scanProductId?.let { productId ->
                        ResetDeviceTipsActivity.start(this@ManualAddWifiInputActivity, productId,
                            selectedSSid ?: "", manual_add_wifi_input_view.getPasswordInput())
                    }
                } else {
                    //是跳转到网络清除教程
                    val ways = ArrayList<Int>()
                    // The comma-separated model is matched token by token, and unknown tokens are
                    // skipped. For example, a model listing the SmartConfig and AP tokens yields
                    // [SmartConfig.way, APConfig.way] in that order. Tokens are not trimmed, so
                    // one with surrounding spaces matches nothing. A null category gives an empty
                    // list.
                    categoryInfo?.networkConfigModel?.split(",")?.forEach {
                        when (it) {
                            DeviceCategoryNetworkWay.SmartConfig.way -> {
                                ways.add(DeviceConfigWay.SmartConfig.way)
                            }
                            DeviceCategoryNetworkWay.APConfig.way -> {
                                ways.add(DeviceConfigWay.APConfig.way)
                            }
                            DeviceCategoryNetworkWay.BLEConfig.way -> {
                                ways.add(DeviceConfigWay.BLEConfig.way)
                            }
                            DeviceCategoryNetworkWay.BLEConfig.way -> {
                                ways.add(DeviceConfigWay.BLEConfig.way)
                            }
                            DeviceCategoryNetworkWay.ZigBeeConfig.way -> {
                                ways.add(DeviceConfigWay.ZigBeeConfig.way)
                            }
                        }
                    }


                    ResetDeviceTipsActivity.start(this@ManualAddWifiInputActivity,
                            ConfigNetHelper.getDeviceConfigWayList(ways),
                            selectedSSid
                                    ?: "",
                            manual_add_wifi_input_view.getPasswordInput())
                }
                // Closes this screen only after starting one of the two reset-tips flows.
                finish()
            }
        }

        //监听键盘的显示和隐藏
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                ULog.d("onVisibilityChanged() called with: isOpen = $isOpen")
                // After 300 ms the keyboard state is queried again instead of trusting isOpen. The
                // 2.4G hint row is hidden while the keyboard shows, and isFinishing prevents
                // touching views of a closing activity.
                ll_24g_wifi.postDelayed({
                    if (!isFinishing) {
                        ll_24g_wifi?.visibility =
                                if (KeyboardVisibilityEvent.isKeyboardVisible(this@ManualAddWifiInputActivity))
                                    View.GONE
                                else View.VISIBLE
                    }
                }, 300L)
            }
        })

        // Next stays disabled until the SSID listener reports a non-blank SSID.
        tv_manual_add_wifi_next_step.isEnabled = false
        manual_add_wifi_input_view.setOnWifiSSidChangedListener(object : WifiInputView.OnWifiSSidChangedListener {
            override fun onWifiChanged(wifiSSID: String?) {
                // A null SSID becomes "", which keeps Next disabled.
                selectedSSid = wifiSSID?.trim() ?: ""
                tv_manual_add_wifi_next_step.isEnabled = !TextUtils.isEmpty(selectedSSid)
                if (readLastPwd) {
                    //读取上次连接的密码
                    val lastPwd = getPwd()
                    // Fills the stored password only when the field is empty, so text the user has
                    // typed is never overwritten.
                    if (TextUtils.isEmpty(manual_add_wifi_input_view.getPasswordInput())) {
                        manual_add_wifi_input_view.setPassword(lastPwd)
                    }
                }
            }
        })

    }

    /**
     * Looks up the password saved under "save_wifi_password_" plus the current SSID. A null SSID
     * is concatenated as "null". Missing or empty values are normalised to "".
     */
    internal fun getPwd(): String {
        var lastPwd = TPUtils.get(this@ManualAddWifiInputActivity,
                "save_wifi_password_" + selectedSSid, "")
        if (TextUtils.isEmpty(lastPwd)) {
            lastPwd = ""
        }
        return lastPwd
    }

    override fun initData() {
        super.initData()
        // The location manager is initialised before checkLocationSwitch uses it. That check
        // starts the chain switch, then permission, then SSID fill.
        locationManager.init(this)
        checkLocationSwitch()
    }

    private fun checkLocationSwitch() {
        // If location is off, the prompt's settings action launches the system screen, and
        // locSwitchForResult loops back here on return. Once location is on, the permission check
        // follows.
        if (!NetworkUtils.isOPenGPS(this)) {
            locationManager.checkLocation(R.string.request_location, R.string.request_location_mes, callback = object : LocationManager.SwitchCallback {
                override fun toSetting() {
                    locSwitchForResult.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            })
        } else {
            checkLocationPermission()
        }
    }

    private fun checkLocationPermission() {
        locationManager.checkLocationPermission(object : LocationManager.RequestCallback {
            override fun onGranted() {
                // The SSID is refreshed first because getPwd keys its lookup on selectedSSid. This
                // setPassword overwrites the field unconditionally, unlike the listener path.
                manual_add_wifi_input_view.updateCurrentSSID()
                manual_add_wifi_input_view.setPassword(getPwd())
            }

            override fun onDenied() {
                // A new dialog is shown only when none is held or the held one is no longer
                // showing.
                if (showPermissionDeniedDialog == null || showPermissionDeniedDialog?.isShowing != true) {
                    showPermissionDeniedDialog = DialogUtils.showDialog(mContext, R.string.take_location, R.string.take_location_device_mes,
                            R.string.manual_input,
                            callBack = object : DialogUtils.Companion.CallBack {
                                override fun rightClick() {
                                    showPermissionDeniedDialog?.dismiss()
                                    // The reference is cleared so that a denial after returning
                                    // from app details can show a fresh dialog.
                                    showPermissionDeniedDialog = null
                                    ConfigNetHelper.gotoAppDetailForResult(locPermission)
                                }
                            })
                } else {
                    ULog.d("manul showPermissionDeniedDialog is showing")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location manager and detaches the SSID listener so that neither reaches
        // this activity after destruction.
        locationManager.release()
        manual_add_wifi_input_view.setOnWifiSSidChangedListener(null)
    }

    @Subscribe
    fun onNetConfigRetry(event: NetConfigRetryEvent) {
        finish()
    }

    override fun createPresenter(): FoundDevicePresenter {
        return FoundDevicePresenter()
    }

    /**
     * A null error message shows no toast.
     */
    override fun onDeviceConnectTokenFailed(e: String?) {
        e?.let {
            showToast(this,it)
        }
    }

    override fun onDeviceConnectTokenSuccess(token: String) {
        // Starts BLE binding with the token, the entered Wi-Fi credentials, and the Bluetooth
        // device from the intent. The second argument is passed empty.
        BindDeviceProgressActivity.start(this@ManualAddWifiInputActivity,
            DeviceConfigWay.BLEConfig.way,
            "",
            token,
            selectedSSid ?: "",
            manual_add_wifi_input_view.getPasswordInput(),
            bleDevice
        )

        //延时关闭本Activity
        tv_manual_add_wifi_next_step.postDelayed({
            // Closes the screen one second after launching the binding progress screen.
            finish()
        }, 1000)
    }
}
