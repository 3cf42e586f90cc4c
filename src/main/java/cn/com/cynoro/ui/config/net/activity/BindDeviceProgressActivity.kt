/*
 * Runs the binding progress screen through three stages: find, register and initialize. A
 * countdown and a signal animation run alongside. Intent extras pick the provisioning path: Wi-Fi
 * broadcast or hotspot configuration through the activator, a Bluetooth scan, connect and
 * configure sequence, or a Bluetooth-only path that waits on latches for a device ID and product
 * ID pushed by the BLE manager observer. When configuration completes, registration either queries
 * the activation state through the presenter or adds the device through the presenter. On a
 * presenter success callback, a HomeDevice is built, a control panel download is requested, and
 * the success screen opens after a short delay. One Handler drives both the countdown and the
 * animation. The countdown opens the feedback screen if it reaches zero with no success info, and
 * onDestroy removes the handler, the activator listener and the wake lock.
 */
package cn.com.cynoro.ui.config.net.activity

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.networkconfig.activator.CynoroSmartActivator
import cn.com.cynoro.networkconfig.callbacks.IDeviceObserver
import cn.com.cynoro.networkconfig.entity.DeviceInfo
import cn.com.cynoro.networkconfig.enums.ConfigError
import cn.com.cynoro.networkconfig.enums.UASActivatorMode
import cn.com.cynoro.networkconfig.manager.BleManager
import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.CpuWakeLock
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.ble.AppBleDevicesManager
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.AddDeviceContract
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.FamilyInfo
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.AddDevicePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.confignet_activity_bind_device_progress.*
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Des: 绑定设备开始连接 显示进度页面
 */
@BindEventBus
class BindDeviceProgressActivity : BaseMVPActivity<AddDeviceContract.View, AddDevicePresenter>(),
    AddDeviceContract.View, CynoroSmartActivator.OnBluetoothConfigListener, IDeviceObserver {

    /**
     * Seconds left on the visible countdown. The handler decrements it on each tick, and it is
     * reset to 120 for the find stage and 60 for the register stage.
     */
    private var countDownLeft = FIND_DEVICE_COUNT_DOWN_TIME
    /**
     * Selects the provisioning path. A null value fails every equality check below, so it is
     * treated as neither BLE nor AP and falls into broadcast mode.
     */
    private var networkType: Int? = null
    private var productId: String? = null
    /**
     * Passed to startConfigWifi as given and to queryDeviceActiveState, where null becomes an
     * empty string.
     */
    private var deviceConnectToken: String? = null
    private var wifiSSId: String? = null
    private var wifiPwd: String? = null
    private var bleDevice: BluetoothDevice? = null
    /**
     * Set only by the presenter success callbacks. Non-null means registration succeeded: it
     * suppresses the timeout redirect and allows gotoAddDeviceActivity to open the success screen.
     */
    private var successRegisterDeviceInfo: HomeDevice? = null
    var cynoroSmartActivator: CynoroSmartActivator? = null
    private var cpuWakeLock: CpuWakeLock? = null
    /**
     * Starts empty and is filled by onConfigCompletion or deviceReceive. While it is empty, the
     * Bluetooth-only path never calls addDevice.
     */
    private var deviceId = ""
    /**
     * Each latch has a count of one and is released by deviceReceive or productReceive
     * respectively. Later countDown calls have no effect, so the wait gate opens only once per
     * activity instance.
     */
    private val countDevice: CountDownLatch = CountDownLatch(1)
    private val countProduct: CountDownLatch = CountDownLatch(1)
    /**
     * Read from the "from_ble_device" extra. When true, initData registers this activity as the
     * BleManager observer so deviceReceive and productReceive get called.
     */
    private var isBleDevice = false
    var findSmallRotateAnimation: Animation? = null


    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_bind_device_progress
    }

    override fun initData() {
        super.initData()
        startFindDevice()
        if (isBleDevice) {
            BleManager.getInstance().setDeviceObserver(this)
        }
    }

    override fun initIntentData() {
        super.initIntentData()
        productId = intent.getStringExtra("extra_product_id")
        // Falls back to SmartConfig when the extra is absent.
        networkType = intent.getIntExtra("extra_network_type", DeviceConfigWay.SmartConfig.way)
        deviceConnectToken = intent.getStringExtra("extra_connect_token")
        wifiSSId = intent.getStringExtra("extra_ssid")
        wifiPwd = intent.getStringExtra("extra_pwd")
        bleDevice = intent.getParcelableExtra("extra_ble_device")
        isBleDevice = intent.getBooleanExtra("from_ble_device", false)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this).statusBarColor(R.color.confignet_pageBg).statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        // Keeps the screen on for the whole provisioning flow.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val marginStart: Int
        // Chinese locale uses a 50dp start margin for the stage labels. Other locales use 10dp and
        // shrink the three labels to 11dp.
        if (PhoneUtils.isChineseLang(this)) {
            marginStart = DensityUtils.dp2px(50f)
        } else {
            marginStart = DensityUtils.dp2px(10f)
            tv_bind_device_register.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            tv_bind_device_init.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            tv_bind_device_find_device.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        }
        ConfigNetHelper.setMargins(tv_bind_device_init, marginStart, null, null, null)
        ConfigNetHelper.setMargins(tv_bind_device_register, marginStart, null, null, null)
        tv_bind_device_progress_cancel.setOnClickListener {
            finish()
        }
        showScrollText()
        initCount()
        loadAnimate()
        firstStep()
    }

    /**
     * Removes any pending tick first so only one countdown chain runs. The immediate first message
     * decrements at once, so the display starts at 01:59 rather than 02:00.
     */
    private fun initCount() {
        handler?.removeMessages(MSG_COUNT_DOWN)
        countDownLeft = FIND_DEVICE_COUNT_DOWN_TIME
        handler?.sendEmptyMessage(MSG_COUNT_DOWN)
    }

    private fun showScrollText() {
        val strings =
            mutableListOf(getString(R.string.bind_device_desc1), getString(R.string.bind_device_desc2))
        bind_device_desc_scroll_text.setTextList(strings)
        bind_device_desc_scroll_text.startAutoScroll()
    }

    /**
     * Registers this activity as the activator listener and takes a CPU wake lock with 300000 as
     * its argument. It then starts the provisioning path chosen by networkType.
     */
    private fun startFindDevice() {
        CynoroSmartActivator.getInstance(this).init(this)
        cpuWakeLock = CpuWakeLock()
        cpuWakeLock?.lock(this, 300000)
        // Any type other than BLEConfig goes here. BlueToothConfig skips Wi-Fi configuration and
        // goes straight to registration, AP uses hotspot mode, and everything else uses broadcast.
        // For BLEConfig, a scan starts only when a device was passed in. Otherwise nothing starts,
        // and the countdown eventually times out.
        if (networkType == null || networkType != DeviceConfigWay.BLEConfig.way) {
            if (isSingleBle())
                startRegisterDevice()
            else {
                //配网
                val mode = if (networkType == null || networkType != DeviceConfigWay.APConfig.way) {
                    UASActivatorMode.UASActivatorModeBroadcast
                } else {
                    UASActivatorMode.UASActivatorModeHotspot
                }
                // Null SSID or password is replaced by an empty string, and Integer.MAX_VALUE is
                // passed as the last argument.
                CynoroSmartActivator.getInstance(this).startConfigWifi(mode,
                    wifiSSId ?: "", wifiPwd ?: "", deviceConnectToken, Integer.MAX_VALUE)
            }
        } else {
            if (bleDevice != null) {
                CynoroSmartActivator.getInstance(this).scanBluetoothDevice(this)
            }
        }
    }

    /**
     * Marks the find stage as the active step in the stage indicator.
     */
    private fun firstStep() {
        tv_bind_device_find_device.isSelected = true
        fl_bind_device_find_device_small.isSelected = true
        iv_bind_device_find_small.isSelected = false
    }

    private fun loadAnimate() {
        val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.confignet_bind_device_rotate)
        operatingAnim.interpolator = LinearInterpolator()
        iv_find_device_radar.startAnimation(operatingAnim)

        findSmallRotateAnimation =
            AnimationUtils.loadAnimation(this, R.anim.confignet_bind_device_rotate)
        findSmallRotateAnimation?.interpolator = LinearInterpolator()
        iv_bind_device_find_small.startAnimation(findSmallRotateAnimation)
    }

    /**
     * Switches to the register stage. It restarts the countdown at 60 seconds, swaps the large
     * illustration, marks the register step selected, and starts the signal blink after one
     * second.
     */
    private fun startRegisterDevice() {
        handler?.removeMessages(MSG_COUNT_DOWN)
        countDownLeft = REGISTER_DEVICE_COUNT_DOWN_TIME
        handler?.sendEmptyMessage(MSG_COUNT_DOWN)
        iv_bind_device_find_small.clearAnimation()
        tv_bind_device_progress_title.text = getString(R.string.bind_device_register_title)
        fl_bind_device_find_large.visibility = View.GONE
        ll_bind_device_register_large.visibility = View.VISIBLE
        iv_bind_device_find_small.isSelected = true
        fl_bind_device_register_small.isSelected = true
        bind_device_register_line.isSelected = true
        tv_bind_device_register.isSelected = true
        handler?.sendEmptyMessageDelayed(MSG_ROUTE_SIGNAL, 1000)

        if (isSingleBle()) {
            // Runs on a worker thread because await blocks. Each latch waits at most 10 seconds,
            // so the thread can take up to 20 seconds. It continues after a timeout, but addDevice
            // is called only if both IDs are non-empty; productId may already hold the intent
            // value. If nothing is called, the countdown runs out.
            Thread {
                countDevice.await(10L, TimeUnit.SECONDS)
                countProduct.await(10L, TimeUnit.SECONDS)
                Log.d("leee", "startRegisterDevice() returned: " + "$deviceId -- $productId")
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(productId)) {
                    var familyInfo: FamilyInfo? =
                        ConfigNetDataManager.getInstance().getFamilyInfo(this)
                    if (familyInfo != null) {
                        val familyId = familyInfo.id
                        if (familyId != null) {
                            // Skipped entirely when no family info or family id is available,
                            // leaving the flow to the countdown.
                            mPresenter?.addDevice(
                                deviceId,
                                familyId,
                                productId!!,
                                "BlueTooth",
                                AppBleDevicesManager.getInstance().getCurrentDevice()
                            )
                        }
                    }
                }
            }.start()
        } else {
            // Wi-Fi paths query activation using the token and the deviceId copied in
            // onConfigCompletion, then remember the Wi-Fi password.
            queryStatus()
            savePwd()
        }

    }


    /**
     * True only for BlueToothConfig. BLEConfig, which uses Bluetooth to deliver Wi-Fi credentials,
     * does not count.
     */
    private fun isSingleBle(): Boolean {
        return networkType != null && networkType == DeviceConfigWay.BlueToothConfig.way
    }

    private fun queryStatus() {
        mPresenter?.queryDeviceActiveState(deviceConnectToken ?: "", deviceId)
    }

    /**
     * Stops the signal blink, shows the initialize stage with two rotating images, then schedules
     * the move to the success screen.
     */
    private fun startInitDevice() {
        handler?.removeMessages(MSG_ROUTE_SIGNAL)
        ll_bind_device_register_large.visibility = View.GONE
        fl_bind_device_init_large.visibility = View.VISIBLE
        fl_bind_device_init_small.isSelected = true
        bind_device_init_line.isSelected = true
        tv_bind_device_init.isSelected = true
        tv_bind_device_progress_title.text = getString(R.string.bind_device_init_title)
        val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.confignet_bind_device_rotate)
        operatingAnim.interpolator = LinearInterpolator()
        iv_bind_device_init.startAnimation(operatingAnim)
        val initAnim = AnimationUtils.loadAnimation(this, R.anim.confignet_bind_device_rotate)
        initAnim.interpolator = LinearInterpolator()
        iv_bind_device_init_large_circle.startAnimation(initAnim)
        gotoAddDeviceActivity()
    }

    /**
     * After 1500 ms, opens the success screen and finishes, but only if the activity is not
     * finishing and registration info exists. Once onDestroy has nulled the handler, nothing is
     * posted.
     */
    private fun gotoAddDeviceActivity() {
        handler?.postDelayed({
            if (!isFinishing) {
                if (successRegisterDeviceInfo != null) {
                    AddDeviceSuccessActivity.start(this, successRegisterDeviceInfo!!)
                    finish()
                }
            }
        }, 1500)
    }


    companion object {
        /**
         * Countdown lengths in seconds. The display prefixes a single "0" to the minutes, which
         * fits the values used here (at most 2 minutes).
         */
        const val FIND_DEVICE_COUNT_DOWN_TIME = 120
        const val REGISTER_DEVICE_COUNT_DOWN_TIME = 60
        /**
         * Message codes handled by the handler below. One is the countdown tick, the other is the
         * signal blink step.
         */
        const val MSG_COUNT_DOWN = 1
        const val MSG_ROUTE_SIGNAL = 2
        /**
         * Starts the screen with full Wi-Fi or Bluetooth provisioning data. The from_ble_device
         * flag is not set, so it reads as false.
         */
        fun start(
            context: Context, networkType: Int?, productId: String?,
            deviceConnectToken: String?, ssid: String, pwd: String, bleDevice: BluetoothDevice?
        ) {
            val intent = Intent(context, BindDeviceProgressActivity::class.java)
            intent.putExtra("extra_product_id", productId)
            intent.putExtra("extra_network_type", networkType)
            intent.putExtra("extra_connect_token", deviceConnectToken)
            intent.putExtra("extra_ssid", ssid)
            intent.putExtra("extra_pwd", pwd)
            intent.putExtra("extra_ble_device", bleDevice)
            context.startActivity(intent)
        }

        /**
         * Starts the screen with only a network type and the BLE observer flag. Product, token,
         * SSID, password and device are left null.
         */
        fun start(context: Context, networkType: Int?, isBleDevice: Boolean) {
            val intent = Intent(context, BindDeviceProgressActivity::class.java)
            intent.putExtra("extra_network_type", networkType)
            intent.putExtra("from_ble_device", isBleDevice)
            context.startActivity(intent)
        }
    }


    @SuppressLint("HandlerLeak")
    internal var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when {
                msg.what == MSG_COUNT_DOWN -> {
                    // Worked example: 75 gives minute 1 and second 15, shown as "01:15". 5 gives
                    // "00:05". The next tick is scheduled only while the value stays above zero.
                    countDownLeft--
                    val timeMinute = countDownLeft / 60
                    val timeSecond = countDownLeft % 60
                    val timeSecondText =
                        if (timeSecond < 10) "0$timeSecond" else timeSecond.toString()
                    tv_bind_device_time.text = "0${timeMinute}:$timeSecondText"
                    if (countDownLeft > 0) {
                        //更新显示
                        sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000)
                    } else {
                        // On timeout without registration, finishes and opens the feedback screen
                        // with false. An activation failure passes true instead.
                        if (successRegisterDeviceInfo == null) {
                            //超时 跳转配网失败反馈
                            finish()
                            NetConfigFeedbackActivity.start(
                                this@BindDeviceProgressActivity,
                                networkType,
                                productId,
                                false,
                                bleDevice
                            )
                        }
                    }

                }
                // Three-step cycle at one-second intervals: both hidden, then signal1 shown, then
                // signal2 also shown, then both hidden again.
                msg.what == MSG_ROUTE_SIGNAL -> {
                    if (iv_bind_device_register_large_signal1.visibility != View.VISIBLE) {
                        iv_bind_device_register_large_signal1.visibility = View.VISIBLE
                    } else if (iv_bind_device_register_large_signal2.visibility != View.VISIBLE) {
                        iv_bind_device_register_large_signal2.visibility = View.VISIBLE
                    } else if (iv_bind_device_register_large_signal2.visibility == View.VISIBLE) {
                        iv_bind_device_register_large_signal2.visibility = View.INVISIBLE
                        iv_bind_device_register_large_signal1.visibility = View.INVISIBLE
                    }
                    sendEmptyMessageDelayed(MSG_ROUTE_SIGNAL, 1000)
                }
            }


        }
    }


    /**
     * Tears down the observer, animations, scroll text, handler, activator listener, configuration
     * and wake lock, in that order. If any step throws, the catch only prints it, and the
     * remaining steps are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            BleManager.getInstance().removeObserver()
            iv_find_device_radar.clearAnimation()
            bind_device_desc_scroll_text.stopAutoScroll()
            handler?.removeCallbacksAndMessages(null)
            handler = null
            CynoroSmartActivator.getInstance(this).init(null)
            CynoroSmartActivator.getInstance(this).stopConfigWifi()
            cpuWakeLock?.unlock()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun createPresenter(): AddDevicePresenter {
        return AddDevicePresenter()
    }

    //注册成功
    override fun onAddDeviceSuccess(device: HomeDevice?) {
        Log.d("leee", "onAddDeviceSuccess() returned:")
        val id = device?.id
        val deviceIconUrl = device?.deviceIcon
        val deviceName = device?.deviceName
        val familyId: String = ConfigNetDataManager.getInstance().getFamilyInfo(this)?.id ?: ""
        successRegisterDeviceInfo =
            HomeDevice(id, deviceId, deviceIconUrl, deviceName, null, familyId, productId, null, null)
        dowloadPlate()

    }

    /**
     * Shows the error as a toast only. The flow stays on this screen until the countdown expires.
     */
    override fun onAddDeviceFailed(e: String, deviceId: String) {
        showToast(this, e)
        Log.d("leee", "onDeviceActiveStateSuccess() returned: " + "$deviceId --- $e")
    }


    /**
     * Prefers productName as the display name, using deviceName only when productName is null or
     * empty. The chosen name is asserted non-null.
     */
    override fun onDeviceActiveStateSuccess(result: DeviceActiveResult) {
        Log.d("leee", "onDeviceActiveStateSuccess() returned: " + "$result")
        val id = result.id
        val deviceIconUrl = result.deviceIcon
        val deviceName = if (result.productName.isNullOrEmpty()) result.deviceName else result.productName
        val familyId: String = ConfigNetDataManager.getInstance().getFamilyInfo(this)?.id ?: ""
        successRegisterDeviceInfo =
            HomeDevice(id, deviceId, deviceIconUrl, deviceName!!, null, familyId, productId, null, null)
        dowloadPlate()
    }

    /**
     * Opens the feedback screen with true, then closes this one.
     */
    override fun onDeviceActiveStateFailed(result: DeviceActiveResult) {
        Log.d("leee", "onDeviceActiveStateFailed() returned: " + "$result")
        NetConfigFeedbackActivity.start(this, networkType, productId, true, bleDevice)
        finish()
    }

    /**
     * Builds the control panel bundle from the saved registration info with "0" as its last
     * argument. It obtains the router service at the given path (the cast throws if the service is
     * another type) and requests the panel download. The Bluetooth-only path then goes straight to
     * the delayed success screen; other paths show the initialize stage first.
     */
    private fun dowloadPlate() {
        val controlPanelBundle = ConfigNetHelper.getControlPanelBundle(
            successRegisterDeviceInfo!!.deviceId,
            successRegisterDeviceInfo!!.id, successRegisterDeviceInfo!!.productId, "0"
        )
        val routerService = ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService
        routerService.dowloadPlate(
            this,
            "uagw_control",
            "UAGWAPPDevice",
            successRegisterDeviceInfo?.productId,
            successRegisterDeviceInfo?.deviceId,
            controlPanelBundle
        )

        if (isSingleBle()) gotoAddDeviceActivity()
        else startInitDevice()
    }

    /**
     * The key includes the SSID, so each network keeps its own saved password. A null SSID
     * produces a key ending in "null".
     */
    private fun savePwd() {
        TPUtils.put(this, "save_wifi_password_$wifiSSId", wifiPwd)
    }

    override fun onQueryDeviceActiveStateError(e: String?) {
        if (e != null) {
            ULog.e(e)
        }
    }


    /**
     * Activator callback for both the Wi-Fi and the BLE-delivered configuration.
     */
    override fun onConfigCompletion(
        activator: CynoroSmartActivator?,
        success: Boolean,
        error: ConfigError?,
        deviceInfo: DeviceInfo?
    ) {
        cynoroSmartActivator = activator
        Log.d(
            "leee",
            "配网 onConfigCompletion() called with: success = $success, error = ${error?.msg}, deviceInfo = ${GsonUtils.formatString(
                deviceInfo
            )}"
        )

        // On failure, requests location permissions and, if granted, asks the user to enable
        // Bluetooth. It then returns without registering, so only the countdown can end the
        // screen.
        if (!success) {
            RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe {
                    if (it)
                        blePermissionForResult.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
            return
        }
        // On success, detaches the listener so no further activator callbacks arrive here, then
        // copies the IDs the device reported.
        CynoroSmartActivator.getInstance(this).init(null)
        deviceId = deviceInfo?.deviceId.toString()
        productId = deviceInfo?.productId.toString()

        // Hotspot mode waits 1500 ms before registering; every other mode registers on the next
        // handler turn. The isFinishing check drops the step if the screen is closing.
        val delayTime: Long = if (networkType == null || networkType != DeviceConfigWay.APConfig.way) {
            0
        } else {
            1500
        }

        handler?.postDelayed({
            if (!isFinishing) {
                startRegisterDevice()
            }
        }, delayTime)

    }


    /**
     * Connects only when the advertised name contains "UA" (case-insensitive) and the MAC address
     * matches the device passed in. All other scan results are ignored.
     */
    override fun onBluetoothDeviceDiscovery(result: ScanResult) {
        val scanRecord = result.scanRecord
        val deviceName: String? = scanRecord?.deviceName
        if (!TextUtils.isEmpty(deviceName)) {
            if (deviceName!!.contains("UA", true)) {
                if (result.device.address == bleDevice?.address) {
                    Log.d(
                        "leee",
                        "-----------onBluetoothDeviceDiscovery() returned: -------$deviceName----${result.device.address}"
                    )
                    CynoroSmartActivator.getInstance(this).connectBluetoothDevice(result.device)
                }
            }
        }
    }

    /**
     * Once paired, sends the Wi-Fi credentials over BLE, with the same null-to-empty rules as the
     * Wi-Fi path. Completion is reported to onConfigCompletion.
     */
    override fun onBluetoothPairingSuccess(activator: CynoroSmartActivator?) {
        Log.d("leeee", "onBluetoothPairingSuccess() returned: ")
        //Bluetooth connection completed
        CynoroSmartActivator.getInstance(this).startConfigWifi(
            UASActivatorMode.UASActivatorModeBLE,
            wifiSSId
                ?: "", wifiPwd ?: "", deviceConnectToken, Integer.MAX_VALUE
        )
    }

    /**
     * Called through the BleManager observer. Stores the ID and releases the device latch for the
     * registration thread.
     */
    override fun deviceReceive(deviceId: String) {
        this.deviceId = deviceId
        countDevice.countDown()
    }

    /**
     * Stores the ID here and in the shared BLE device manager, and releases the product latch.
     */
    override fun productReceive(productId: String) {
        this.productId = productId
        countProduct.countDown()
        AppBleDevicesManager.getInstance().productId = productId
    }


    /**
     * Listener callbacks that this screen does not act on.
     */
    override fun onMTUChanged(activator: CynoroSmartActivator?, mtu: Int) {}

    override fun onPermissionDenied() {}
    override fun onWifiChanged(ssid: String?) {}


    /**
     * Registered as a field initializer so it exists before the activity reaches STARTED, as the
     * Activity Result API requires. The Bluetooth enable result is handled by
     * BindDeviceBlePermissionCallback.
     */
    private val blePermissionForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BindDeviceBlePermissionCallback(this))


}
