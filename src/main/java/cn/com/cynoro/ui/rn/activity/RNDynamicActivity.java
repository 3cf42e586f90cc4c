/*
 * Hosts a React Native screen whose module and main component are chosen by intent extras, and
 * passes device events into it. onCreate reads the extras and injects a DispatchDelegate into the
 * base class's mDelegate field by reflection before super.onCreate. It also registers with
 * UEventCenter, EventBus and BleManager, and onDestroy undoes each of these and disconnects the
 * device through the config-net service. BLE connect and disconnect callbacks become online-state
 * JSON sent to the current product's control host. Remote socket messages are forwarded through
 * DistributeDataToRn, and device-removal events close the page.
 */
package cn.com.cynoro.ui.rn.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.cynoro.arouter.ArouterHelper;
import cn.com.cynoro.arouter.service.ICynoRoService;
import cn.com.cynoro.distribution.event.IUEventListener;
import cn.com.cynoro.distribution.event.UEventCenter;
import cn.com.cynoro.log.ULog;
import cn.com.cynoro.network.utils.GsonUtils;
import cn.com.cynoro.networkconfig.callbacks.IOTACallback;
import cn.com.cynoro.networkconfig.manager.BleManager;
import cn.com.cynoro.rn.AppReactActivity;
import cn.com.cynoro.rn.AppReactActivityDelegate;
import cn.com.cynoro.rn.DispatchDelegate;
import cn.com.cynoro.tool.component.AppHolder;
import cn.com.cynoro.tool.utils.ReflectUtils;
import cn.com.cynoro.tool.utils.ToastUtils;
import cn.com.cynoro.ui.rn.R;
import cn.com.cynoro.ui.rn.custom.AppReactNativeHost;
import cn.com.cynoro.ui.rn.event.DeviceRemovedPushEvent;
import cn.com.cynoro.ui.rn.event.RemoveDeviceEvent;
import cn.com.cynoro.ui.rn.utils.DistributeDataToRn;
import cn.com.cynoro.ui.rn.utils.RnToolHelper;

import com.facebook.react.ReactNativeHost;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RNDynamicActivity extends AppReactActivity implements IUEventListener, IOTACallback {
    /**
     * The fully qualified class name doubles as the key for adding and removing the IOTA callback,
     * so both calls must use this same value.
     */
    private final String TAG = RNDynamicActivity.class.getName();
    /**
     * RN模块名称，在RN中注册的模块名称。业务模块传给标准模块的参数
     */
    private String moduleId;
    /**
     * Passed to the delegate as the component to start; the values "device" and "UAGWAPPDevice"
     * mark device-control pages in onPushDeviceRemoved.
     */
    private String mainComponentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 监听远端消息
         */
        UEventCenter.INSTANCE.onBindEvent(true, this, "*/*");
        // Registration lets the @Subscribe methods below receive removal events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Both extras must be read before the delegate is built, because the delegate takes
        // mainComponentName and moduleId, and its host lookup reads moduleId.
        moduleId = getIntent().getStringExtra("extra_rn_module_id");
        mainComponentName = getIntent().getStringExtra("extra_rn_main_component");
        // Replaces the delegate held in AppReactActivity's mDelegate field with one built from
        // these extras; it comes before super.onCreate so the replacement is in place when the
        // base class starts.
        ReflectUtils.modify(this, "mDelegate", createReactActivityDelegate(), AppReactActivity.class);
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // Registered under TAG; onDestroy removes it with the same key.
        BleManager.Companion.getInstance(this).addIOTACallback(TAG, this);
    }

    /**
     * Sends JSON to the control host of the current product; nothing is sent when the config-net
     * service is missing or gives no product id. For example, product id "P01" selects the host
     * named "ppanel_P01_uagw_control".
     */
    private void sendToRN(String json) {
        ICynoRoService configNetService = (ICynoRoService)
                ArouterHelper.Companion.getInstance().buildService(AppHolder.Companion.getAppContext(), "/cynoRoDevice/ConfigNetService");
        String currentProductID = "";
        if (configNetService != null) {
            currentProductID = configNetService.getProductId();
        }
        if (TextUtils.isEmpty(currentProductID)) {
            return;
        }
        AppReactNativeHost uagwAppHost = (AppReactNativeHost) RnToolHelper.Companion.getInstance()
                .getReactNativeHost("ppanel_" + currentProductID + "_uagw_control");
        uagwAppHost.getPackage().getNativeMethod().sendEvent(json);
    }

    @Override
    protected AppReactActivityDelegate createReactActivityDelegate() {
        // The delegate supplies the merged launch options from getLaunchBundle and looks up the
        // React Native host by moduleId instead of using defaults.
        return new DispatchDelegate(this, mainComponentName, moduleId) {
            @Override
            protected Bundle getLaunchOptions() {
                return getLaunchBundle();
            }

            @Override
            protected ReactNativeHost getReactNativeHost() {
                return RnToolHelper.Companion.getInstance().getReactNativeHost(moduleId);
            }
        };
    }

    /**
     * 获取业务模块传递给标准模块的消息，将RN的所有参数整合为一个
     */
    private Bundle getLaunchBundle() {
        // Stays null when the intent has no extras; the business bundle under
        // "extra_rn_launch_options" is then merged by getRNAllLaunchOptions into one bundle for
        // RN.
        Bundle businessBundle = null;
        if (getIntent().getExtras() != null) {
            businessBundle = getIntent().getExtras().getBundle("extra_rn_launch_options");
        }
        return RnToolHelper.Companion.getRNAllLaunchOptions(businessBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UEventCenter.INSTANCE.onBindEvent(false, this, "*/*");
        ICynoRoService configNetService = (ICynoRoService)
                ArouterHelper.Companion.getInstance().buildService(this, "/cynoRoDevice/ConfigNetService");
        if (configNetService != null) {
            // The connected device is disconnected every time this page is destroyed, whichever RN
            // module it showed.
            configNetService.disConnectDevice();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BleManager.Companion.getInstance(this).removeIOTACallback(TAG, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveDevice(RemoveDeviceEvent event) {
        // Any RemoveDeviceEvent closes the page, on the main thread, with no check of which device
        // was removed.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushDeviceRemoved(DeviceRemovedPushEvent event) {
        //当前处于设备控制状态下
        if ("device".equals(mainComponentName)
                || "UAGWAPPDevice".equals(mainComponentName)) {
            // The page's device id comes from the same merged bundle that RN received at launch.
            String pageDeviceId = getLaunchBundle()
                    .getString("deviceID");
            String pushDeviceId = event.getDeviceId();
            ULog.d("pageDeviceId : " + pageDeviceId + ", pushDeviceId: " + pushDeviceId);
            // The page closes only when the pushed id matches the shown device; the toast is shown
            // only on "UAGWAPPDevice" pages.
            if (pushDeviceId.equals(pageDeviceId)) {
                ULog.d("设备id一致，执行退出");
                finish();
                if ("UAGWAPPDevice".equals(mainComponentName)) {
                    ToastUtils.Companion.showCenterLong(this,
                            getString(R.string.device_has_been_removed));
                }
            }
        }
    }

    /**
     * Builds a state map with onlinestate set to status (1 from onConnect, 0 from onDisconnected),
     * powerstate 0 and three null fields. For example, onConnect("A") while the service's current
     * device is "A" sends the serialized map with onlinestate 1 through sendToRN.
     */
    public void onDeviceConnectStatusChanged(String deviceId, int status) {
        ICynoRoService configNetService = (ICynoRoService)
                ArouterHelper.Companion.getInstance().buildService(this, "/cynoRoDevice/ConfigNetService");
        String currentDeviceId = "";
        if (configNetService != null) {
            currentDeviceId = configNetService.getCurrentDevice();
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("onlinestate", Integer.valueOf(status));
        paramMap.put("powerstate", Integer.valueOf(0));
        paramMap.put("Bright", null);
        paramMap.put("Scene", null);
        paramMap.put("SceneClolor", null);
        String json = GsonUtils.formatString(paramMap);
        // Events for any device other than the service's current device are dropped; deviceId must
        // not be null.
        if (deviceId.equals(currentDeviceId)) {
            sendToRN(json);
        }
    }

    @Override
    public void onReceiveEvent(String tid, Integer code, JSONObject extras) {
        try {
            String message = extras.getString("socket_message_result");
            DistributeDataToRn.INSTANCE.sendDeviceSocketReceive(RnToolHelper.Companion.getInstance()
                    .getCurrentProductID(), message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDisconnected(String deviceId, boolean isActive) {
        // Reported as offline whatever the value of isActive.
        onDeviceConnectStatusChanged(deviceId, 0);
    }

    @Override
    public void onConnect(String deviceId) {
        onDeviceConnectStatusChanged(deviceId, 1);
    }

    /**
     * This and the following IOTA callbacks take no action on this page.
     */
    @Override
    public void firmwareNotSupported(String deviceId) {

    }

    @Override
    public void firmwareUpdateResult(String deviceId, boolean success) {

    }

    @Override
    public void onBleConnectFailed(String deviceId) {

    }

    @Override
    public void onCurrentDevice(String deviceId, boolean isCurrentDevice) {

    }

    @Override
    public void onMTUResultSuccess(String deviceId, int mtu) {

    }

    @Override
    public void onNotify(String deviceId, UUID UUIDService, UUID UUIDNTFChar, byte[] value) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void resultVersion(String deviceId, String version) {

    }

    @Override
    public void setAllowUpgrade(String devAddress, boolean isAllowed) {

    }

    @Override
    public void setOTAProgress(String devAddress, int process, boolean isUpgrading) {

    }
}
