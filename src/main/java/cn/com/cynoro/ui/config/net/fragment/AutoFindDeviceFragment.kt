/*
 * Walks the user through turning on Wi-Fi, Bluetooth and location and granting location
 * permission, then scans for BLE devices and lists them so one can be added. The chain starts in
 * initView: a one-time guide dialog leads to initPermission, which registers the BLE listener and
 * then checks the location switch and location permission, with each settings screen re-running
 * its check when it returns. loadData creates the handler and picks between the permission
 * checklist and the search panel, and the EventBus subscribers refresh the checklist when Wi-Fi or
 * Bluetooth state changes. Tapping add on a found device either starts a BLE connection under a
 * 30-second timer or hands the device to the manual Wi-Fi input screen. onDetach undoes the
 * listener, handler and timer set up along the way.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.base.BaseLazyFragment
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.tool.utils.SettingUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.activity.AddDeviceSuccessActivity
import cn.com.cynoro.ui.config.net.activity.ManualAddWifiInputActivity
import cn.com.cynoro.ui.config.net.adapter.AllFoundBleDeviceListAdapter
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.dialog.AutoFindDeviceConnectDialog
import cn.com.cynoro.ui.config.net.dialog.ManualAddDeviceGuideDialog
import cn.com.cynoro.ui.config.net.dialog.WifiInputDialog
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.HomeDeviceWithProgress
import cn.com.cynoro.ui.config.net.event.BleStateChangedEvent
import cn.com.cynoro.ui.config.net.event.WifiStateChangedEvent
import cn.com.cynoro.ui.config.net.manager.BlePicFetcher
import cn.com.cynoro.ui.config.net.utils.BluetoothUtils
import cn.com.cynoro.ui.config.net.utils.WifiUtils
import java.util.ArrayList
import java.util.Timer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class AutoFindDeviceFragment : BaseLazyFragment() {

    private var isBle: Boolean = false
    /**
     * Created in loadData and nulled in onDetach; delay() posts through it, so calls made outside
     * that window are dropped.
     */
    private var handler: Handler? = null
    /**
     * Set true only in starFind; onStop stops the scan only when this flag is set.
     */
    private var isScanning: Boolean = false
    /**
     * Holds the list item whose BLE connection was last started; it is assigned only for items
     * that pass isBleConnectDevice.
     */
    internal var currentDevice: ScanResult? = null
    internal var gridAdapter: AllFoundBleDeviceListAdapter? = null
    /**
     * Starts as an empty list and is replaced as a whole by setGatewayList.
     */
    var mGatewayList: List<HomeDevice> = ArrayList()

    override fun getLayoutResId(): Int = R.layout.confignet_fragment_auto_find_device

    /**
     * BleConnectHelper is given the host activity here, before any scan or connect call in this
     * fragment uses it.
     */
    override fun initData() {
        BleConnectHelper.init(requireActivity())
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        showGuardDialog()

        requireView().findViewById<TextView>(R.id.tv_auto_find_device_next_step).setOnClickListener {
            showWifiInputDialog(null)
        }

        gridAdapter = AllFoundBleDeviceListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_auto_find_device).adapter = gridAdapter
        // Each add tap first re-arms the 30-second timer and shows the loading dialog; the branch
        // then decides whether the timer and dialog stay active.
        gridAdapter?.setOnAddClickListener(object : AllFoundBleDeviceListAdapter.OnAddClickListener {
            override fun onAddClick(item: ScanResult) {
                startCount()
                DialogHelper.showLoadingDialog(requireActivity())
                if (BluetoothUtils.isBleConnectDevice(item)) {
                    BleConnectHelper.connectDevice(item.device.address)
                    currentDevice = item
                } else {
                    // Non-BLE items skip the connection, so the loading dialog is dismissed at
                    // once and the device's address and object go to the manual input screen.
                    DialogHelper.dismissLoadingDialog()
                    ManualAddWifiInputActivity.start(requireContext(), item.device.address, "auto_ble", item.device)

                    // The host activity is finished right after launching the next screen, so this
                    // fragment is torn down with it.
                    requireActivity().finish()
                }
            }
        })
    }

    /**
     * Holds the pending connect timeout; startCount replaces it and onDetach cancels it.
     */
    internal var timer: Timer? = null
    internal var showPermissionDeniedDialog: Dialog? = null

    /**
     * Any earlier timer is cancelled first so repeated taps keep only one pending timeout. A
     * cancelled Timer cannot schedule again, so a new one is made; the task runs once after 30 *
     * 1000 = 30000 ms on that timer's own thread.
     */
    private fun startCount() {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(ConnectTimeoutTask(this), 30 * 1000L)
    }

    /**
     * When any requirement is missing, the checklist is shown and refreshed; otherwise the empty
     * search panel is shown until updateList reports results.
     */
    private fun showPermissionOrFindLayout() {
        if (permissionNotGranted()) {
            requireView().findViewById<RelativeLayout>(R.id.rl_auto_find_permission_not_granted).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fr_no_found).visibility = View.GONE
            updatePermissionCheck()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_auto_find_permission_not_granted).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fr_no_found).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n", "MissingPermission")
    private fun updatePermissionCheck() {
        // Each row shows its check mark and stops taking clicks once its service is on; a row that
        // is off stays clickable so the user can fix it.
        if (WifiUtils.isWifiEnabled(requireContext())) {
            requireView().findViewById<ImageView>(R.id.iv_find_device_wifi_permission_checked).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_wifi).isEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.iv_find_device_wifi_permission_checked).visibility = View.INVISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_wifi).isEnabled = true
        }
        if (BluetoothUtils.isBluetoothEnabled(requireContext())) {
            requireView().findViewById<ImageView>(R.id.iv_find_device_bluetooth_permission_checked).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_ble).isEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.iv_find_device_bluetooth_permission_checked).visibility = View.INVISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_ble).isEnabled = true
        }
        // The start button is enabled only when Wi-Fi, Bluetooth and SettingUtils.hasPermission
        // all pass. Its click only re-evaluates the layout and does not start a scan.
        requireView().findViewById<TextView>(R.id.tv_auto_find_start_search).isEnabled = !permissionNotGranted()
        requireView().findViewById<TextView>(R.id.tv_auto_find_start_search).setOnClickListener {
            showPermissionOrFindLayout()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_wifi).setOnClickListener {
            WifiUtils.goWifiSettings(requireContext())
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_find_device_permission_ble).setOnClickListener {
            // The system dialog asks the user to turn Bluetooth on, and its answer arrives in
            // blePermissionForResult.
            blePermissionForResult.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as
     * AndroidX requires for result launchers. RESULT_OK refreshes the layout and starts scanning;
     * any other result goes to requestAgain.
     */
    internal val blePermissionForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            showPermissionOrFindLayout()
            starFind()
        } else {
            requestAgain()
        }
    }

    /**
     * Cancel finishes the host activity, while the other button asks to enable Bluetooth again, so
     * the prompt repeats until the user enables it or leaves.
     */
    private fun requestAgain() {
        DialogUtils.showDialog(requireActivity(), R.string.request_ble, R.string.request_ble_mes,
            R.string.cancel, callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    requireActivity().finish()
                }

                override fun rightClick() {
                    super.rightClick()
                    blePermissionForResult.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
            })
    }

    @SuppressLint("MissingPermission")
    private fun starFind() {
        // Marked before the scan starts so that onStop knows a scan needs stopping.
        isScanning = true
        BleConnectHelper.scanDevice(requireContext())
    }

    /**
     * True if any one of three checks fails: Wi-Fi off, Bluetooth off, or
     * SettingUtils.hasPermission returning false.
     */
    @SuppressLint("MissingPermission")
    private fun permissionNotGranted(): Boolean = !WifiUtils.isWifiEnabled(requireContext()) ||
            !BluetoothUtils.isBluetoothEnabled(requireContext()) || !SettingUtils.hasPermission(requireContext())

    @SuppressLint("SetTextI18n")
    private fun showWifiInputDialog(item: HomeDeviceWithProgress?) {
        // The left button only dismisses; the right button's listener receives this fragment to
        // act on the entered input.
        val dialog = WifiInputDialog(requireContext())
        dialog.setCommonCenterDialogMsgStub(R.layout.confignet_dialog_wifi_input)
        dialog.setLeftBtn(R.string.cancel, DismissDialogClickListener())
                .setRightBtn(R.string.sure, TestDeviceInputClickListener(this))
        dialog.show()
    }

    // 展示设备连接中的dialog
    internal fun showConnectDialog(deviceId: String, familyId: String, productId: String) {
        // On a successful connection the dialog closes itself and the success screen opens with
        // the connected device.
        val dialog = AutoFindDeviceConnectDialog(requireContext(), deviceId, familyId, productId)
        dialog.setOnConnectStatusChangeListener(object : AutoFindDeviceConnectDialog.OnConnectStatusChangeListener {
            override fun onConnectSuccess(device: HomeDevice) {
                dialog.dismiss()
                AddDeviceSuccessActivity.start(requireContext(), device)
            }
        })
        // Touching outside or pressing back cannot close this dialog, so it goes away only through
        // its own flow.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiStateChanged(event: WifiStateChangedEvent) {
        // requireContext and requireView throw when the fragment is detached, so events that
        // arrive after detaching are ignored.
        if (isAdded) updatePermissionCheck()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStateChanged(event: BleStateChangedEvent) {
        if (isAdded) updatePermissionCheck()
    }

    override fun loadData() {
        // The handler is created on first lazy load, so delay() has no effect before this point.
        handler = Handler()
        showPermissionOrFindLayout()
    }

    override fun onStop() {
        super.onStop()
        // The scan is stopped only if starFind was called, so a fragment that never scanned makes
        // no stop call.
        if (isScanning) BleConnectHelper.stopScan(requireContext())
    }

    /**
     * The steps set up during the flow are undone: the BLE listener, the picture fetcher, queued
     * delay() runnables and the connect timer.
     */
    override fun onDetach() {
        super.onDetach()
        BleConnectHelper.unregisterBleEventListener()
        BlePicFetcher.release()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        timer?.cancel()
        timer = null
    }

    private fun showGuardDialog() {
        // The guide is shown only while the stored flag is false. The flag is written when the
        // dialog closes, and initPermission runs then or right away if the guide was already seen.
        if (!TPUtils.get(requireContext(), "manual_add_device_guide", false)) {
            ManualAddDeviceGuideDialog(requireActivity()).apply {
                show()
                setOnDismissListener {
                    TPUtils.put(requireContext(), "manual_add_device_guide", true)
                    initPermission()
                }
            }
        } else {
            initPermission()
        }
    }

    private fun initPermission() {
        // The BLE listener is registered before the location checks begin.
        registerBle()
        checkLocationSwitch()
    }

    private fun registerBle() {
        BleConnectHelper.registerBleEventListener(AutoFindBleListener(this))
    }

    private fun checkLocationSwitch() {
        if (NetworkUtils.isOPenGPS(requireContext())) {
            checkLocPermission()
        } else {
            // With location off, cancel does nothing more and the chain stops there; the settings
            // button opens the location settings screen.
            DialogUtils.showDialog(
                    requireActivity(), R.string.request_location, R.string.request_location_mes,
                    R.string.cancel, R.string.setting, callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                }

                override fun rightClick() {
                    super.rightClick()
                    locSwitchForResult.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            })
        }
    }

    /**
     * The result code is ignored: returning from settings always re-runs checkLocationSwitch, so
     * the dialog appears again if location is still off.
     */
    private val locSwitchForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) {
        checkLocationSwitch()
    }

    private fun checkLocPermission() {
        val rxPermissions = RxPermissions(this)
        // Fine and coarse location are requested together, and the outcome goes to
        // AutoFindLocPermissionConsumer along with this fragment.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(AutoFindLocPermissionConsumer(this))
    }

    /**
     * Opens this app's system details page, addressed by a package URI built from the context's
     * package name. The caller chooses the launcher, such as locPermission.
     */
    fun gotoAppDetailForResult(locPermission: ActivityResultLauncher<Intent>) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", requireContext().packageName, null)
        }
        locPermission.launch(intent)
    }

    /**
     * Returning from the app details page re-requests location permission whatever the result
     * code.
     */
    internal val locPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        checkLocPermission()
    }

    internal fun delay(function: () -> Unit) {
        // The function runs 1000 ms later on the handler's thread; if the handler is null the call
        // silently does nothing.
        handler?.postDelayed(AutoFindDelayRunnable(function), 1000L)
    }

    internal fun updateList(size: Int) {
        // A positive size hides the empty panel, shows the list panel and formats the result text
        // with size and "0". For example, 3 gives the format arguments "3" and "0". A size of zero
        // or less reverses the panels.
        if (size > 0) {
            requireView().findViewById<FrameLayout>(R.id.fr_no_found).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.fl_auto_find_permission_granted).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fr_searching_ble_device_result)
                .text =
                getString(R.string.searching_ble_device_result, size.toString(), "0")
        } else {
            requireView().findViewById<FrameLayout>(R.id.fr_no_found).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fl_auto_find_permission_granted).visibility = View.GONE
        }
    }

    fun setGatewayList(gatewayList: List<HomeDevice>) {
        // The given list is stored as is and is not copied.
        mGatewayList = gatewayList
    }
}
