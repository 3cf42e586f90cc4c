/*
 * Bridges React Native JavaScript to native Android code as the module "UAGWNativeMethod". Most
 * methods resolve an ICynoRoService by route path through ArouterHelper and forward an RN
 * notification to a host, home, login, scene or device service, skipping the call when the lookup
 * returns null. Dialogs, user-info saves and the notification prompt are posted to the main
 * looper, because bridge methods are not called on the UI thread. Results go back through RN
 * Callbacks: directly, after an Rx network call, or later from other native code through the
 * static callback fields this module fills. Page closing and navigation use the current activity
 * held by AppHolder.
 */
package cn.com.cynoro.ui.rn.custom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import cn.com.cynoro.arouter.ArouterHelper;
import cn.com.cynoro.arouter.service.ICynoRoService;
import cn.com.cynoro.datahelper.TPUtils;
import cn.com.cynoro.log.ULog;
import cn.com.cynoro.network.CynoroNetClient;
import cn.com.cynoro.network.interceptor.Transformer;
import cn.com.cynoro.network.utils.GsonUtils;
import cn.com.cynoro.tool.component.AppHolder;
import cn.com.cynoro.tool.dialog.CommonCenterDialog;
import cn.com.cynoro.tool.utils.AppSettingUtils;
import cn.com.cynoro.tool.utils.ConfigUtil;
import cn.com.cynoro.tool.utils.DialogUtils;
import cn.com.cynoro.tool.utils.ResponseBodyUtil;
import cn.com.cynoro.ui.rn.R;
import cn.com.cynoro.ui.rn.api.RnServiceApi;
import cn.com.cynoro.ui.rn.constants.AppShare;
import cn.com.cynoro.ui.rn.entity.AppUpdateInfo;
import cn.com.cynoro.ui.rn.entity.UserInfo;
import cn.com.cynoro.ui.rn.event.RemoveDeviceEvent;
import cn.com.cynoro.ui.rn.utils.DataCleanManager;
import cn.com.cynoro.ui.rn.utils.RnToolHelper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UAGWNativeMethod extends ReactContextBaseJavaModule {

    /**
     * Also the module name JS uses to reach these methods, since getName returns it; renaming it
     * breaks every JS caller.
     */
    private static final String TAG = "UAGWNativeMethod";

    ReactContext mContext;
    /**
     * Filled by uagw_showLocationMapView just before the map screen opens; being static, a second
     * request overwrites an earlier one still waiting for an answer.
     */
    public static Callback sLocationInfoCallback;       //用于 RN 向原生发起请求地图数据，再异步返回数据给 RN
    /**
     * Filled by uagw_requestAlexaAuthoriz on every call, even when no live activity exists and no
     * link screen is opened.
     */
    public static Callback sAlexaLinkCallback;    //用于 原生向RN发起 亚马逊账户登录的 异步调用
    /**
     * Filled together with voiceType by uagw_voiceLinkageStatus; public static so native code
     * outside this module can answer JS later.
     */
    public static Callback alexaLinkCallback;

    public static String voiceType;
    /**
     * Only a ResultReceiver result with this code is turned into a JS callback in
     * uagw_shareSocialMessage; other codes are dropped.
     */
    private static final int NOTIFY_CALLBACK_CODE = 1;

    public UAGWNativeMethod(ReactApplicationContext reactContext){
        super(reactContext);

        this.mContext = reactContext;
    }

    @ReactMethod
    public void uagw_authorizRequest(ReadableMap data, Callback callback){
        ULog.d("showShare");
        // Only type 5 does anything, posting the notification prompt to the main thread; other
        // types return without invoking the callback.
        if (data.getInt("type") == 5) {
            new Handler(Looper.getMainLooper()).post(RnToolHelper.Companion::shouldShowNotifaction);
        }
    }

    @ReactMethod
    public void uagw_evaluationUserInfo(Callback callback){
        try {
            ULog.d("uagw_evaluationUserInfo");
            WritableMap map = Arguments.createMap();
            WritableMap mapHeader = Arguments.createMap();
            // If the host service lookup returns null, the next call throws, the catch below
            // prints it, and JS gets no reply.
            ICynoRoService hostService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHost/CynoRoHostService");
            Map<String, String> header = hostService.getBaseHeaders();
            // Each base header is copied as a string into a WritableMap, because RN cannot receive
            // a Java Map directly.
            Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> value = iterator.next();
                mapHeader.putString(value.getKey(), value.getValue());
            }
            map.putString("user", RnToolHelper.Companion.getUserInfoJson());
            map.putMap("requestHeader", mapHeader);
            // JS receives one map: "user" holds the stored user JSON as a string and
            // "requestHeader" holds the copied headers.
            callback.invoke(map);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void uagw_userInfoDidChange(ReadableMap data){
        ULog.d("uagw_userInfoDidChange");
        try {
            HashMap<String, Object> map = data.toHashMap();
            ULog.d("change user info: " + new Gson().toJson(map));
            String userInfo = RnToolHelper.Companion.getUserInfoJson();
            JSONObject userJson = new JSONObject(userInfo);
            // Merges into the stored user JSON only keys it already has and only non-null values,
            // so JS cannot add fields or null out existing ones. Example: stored
            // {"nick":"a","age":3} plus {nick:"b", city:"x", age:null} gives {"nick":"b","age":3}.
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                if (entry.getValue() != null && userJson.has(entry.getKey())){
                    userJson.put(entry.getKey(), entry.getValue());
                }
            }
            UserInfo info = new Gson().fromJson(userJson.toString(), UserInfo.class);
            ULog.d("new  user info: " + new Gson().toJson(info));
            ULog.d("new  user json: " + userJson.toString());
            if(info != null) {
                // Saving and the home and mine notifications run later on the main thread; both
                // the parsed UserInfo and the merged raw JSON are stored.
                new Handler(Looper.getMainLooper()).post(() -> {
                    RnToolHelper.Companion.getInstance().saveUserInfo(mContext, info);
                    RnToolHelper.Companion.saveUserInfoJson(mContext, userJson.toString());
                    ICynoRoService homeService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHome/HomeService");
                    if (homeService != null)
                        homeService.onUserInfoChanged();

                    ICynoRoService mineService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoMine/MineService");
                    if (mineService != null) {
                        mineService.onUserInfoChanged();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sits outside the try, so it runs even when the merge failed, and it does not wait for
        // the save posted above.
        ICynoRoService loginService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoLogin/LoginService");
        if(loginService != null){
            loginService.updateUserInfo(mContext);
        }


    }

    @ReactMethod
    public void uagw_evaluationCacheSize(Callback callback){
        ULog.d("uagw_evaluationCacheSize");
        String size = "";
        try {
            // The cache size arrives as a decimal string; a value that fails to parse leaves size
            // as "" and JS still gets a reply.
            long bk = Long.parseLong(DataCleanManager.getTotalCacheSize(mContext,false));
            // The count is divided by 1024 and rounded half up to a whole number. Example: 1536
            // gives 1.5, then "2"; 1535 gives about 1.499, then "1".
            float mb = bk / 1024.0F;
            // Building from Double.toString uses the short decimal form instead of the exact
            // binary value that new BigDecimal(double) would keep.
            BigDecimal bg = new BigDecimal(Double.toString(mb));
            BigDecimal res = bg.setScale(0, BigDecimal.ROUND_HALF_UP);
            size = res.toPlainString();
            ULog.d("invoke size:" + size);
        }catch (Exception e){
            e.printStackTrace();
        }
        callback.invoke(size);
    }

    @ReactMethod
    public void uagw_cleanCache(Callback callback){
        ULog.d("uagw_cleanCache");
        DataCleanManager.clearAllCache(mContext);
        // Always answers true; the result of clearAllCache is not checked.
        callback.invoke(true);
    }

    @ReactMethod
    public void uagw_userLoginOut(ReadableMap data){
        ULog.d("uagw_userLoginOut");
        // The current page is closed before the login data is cleared.
        finishPage();
        ICynoRoService loginService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoLogin/LoginService");
        if(loginService != null){
            loginService.clearLoginInfo(mContext);
        }
    }

    @ReactMethod
    public void uagw_exitViewController(){
        ULog.d("uagw exit View Controller");

        finishPage();
    }

    @ReactMethod
    public void uagw_deviceInfoDidChange(ReadableMap data){
        ICynoRoService homeService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHome/HomeService");
        if(homeService != null){
            // Always reports event type 2 to the home service, whatever data holds.
            homeService.onDeviceInfoChangedEvent(2);
        }
    }

    @ReactMethod
    public void uagw_backToHomeTab(){
        ULog.d("uagw back to home tab");
        // The RN page is closed first, then the host switches to tab 0.
        finishPage();
        ICynoRoService hostService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHost/CynoRoHostService");
        if(hostService != null)
            hostService.switchHomeTabEvent(0);
    }

    @ReactMethod
    public void uagw_changeSmartScene(ReadableMap data){
        ULog.d("uagw_changeSmartScene");
        int type = data.getInt("sceneType");
        ICynoRoService sceneService  = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoScene/SceneService");
        int eventType = 0;
        boolean update = false;
        // event type forwarded to the home service after the scene lists are refreshed
        if(type == 1){
            if(sceneService != null){
                sceneService.refreshSmartManualListEvent();
                update = true;
            }
            eventType = 1;
        } else if(type == 2){
            if(sceneService != null){
                sceneService.refreshSmartAutoListEvent();
                update = true;
            }
            eventType = 2;
        }else {
            if(sceneService != null){
                sceneService.refreshSmartManualListEvent();
                sceneService.refreshSmartAutoListEvent();
                update = true;
            }
            eventType = 1;
        }
        if(update){
            ICynoRoService homeService  = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHome/HomeService");
            if(homeService != null){
                homeService.onDeviceInfoChangedEvent(eventType);
            }
        }
    }

    private void finishPage(){
        // A page that is already finishing is left alone, so calling this twice does not call
        // finish() twice on it.
        Activity activity = getActivity();
        if(activity != null) {
            Log.d(TAG, "finishPage: " + activity.getClass().getName());
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    private Activity getActivity() {
        // Gives null when AppHolder holds no activity reference; it can also give null when the
        // held reference has been cleared.
        return AppHolder.Companion.getCurrentActivity() != null ? AppHolder.Companion.getCurrentActivity().get() : null;
    }


    @ReactMethod
    public void uagw_showLocationMapView(ReadableMap data, Callback callback) {

        ULog.d("uagw_showLocationMapView :" + data);
        // The callback is kept only when a live activity exists; otherwise nothing opens and JS is
        // never answered.
        if (getActivity() != null && !getActivity().isFinishing()){
            sLocationInfoCallback = callback;
            Bundle params = new Bundle();
            // The map screen is opened with extra_rn_select_location set to true; its answer goes
            // back through sLocationInfoCallback.
            params.putBoolean("extra_rn_select_location", true);
            ArouterHelper.Companion.getInstance().build(getActivity(), "/cynoRoHome/MapSelectActivity", params);
        }

    }

    @ReactMethod
    public void uage_updateNaitveApplication(ReadableMap data) {
        ULog.d("uage_updateNaitveApplication :" + data);
        data.toHashMap();
        try {
            ULog.d("uage_updateNaitveApplication :" + data);
            AppUpdateInfo info = new AppUpdateInfo();
            info.setContent(data.getString("content"));
            info.setFileUrl(data.getString("fileUrl"));
            // content, fileUrl, updateType and versionName are read without a hasKey check, while
            // fileLength and fileMd5Url are optional.
            info.setUpdateType(data.getInt("updateType"));
            info.setVersionName(data.getString("versionName"));
            if (data.hasKey("fileLength"))
                info.setFileLength(Long.parseLong(data.getString("fileLength")));
            if (data.hasKey("fileMd5Url"))
                info.setFileMd5Url(data.getString("fileMd5Url"));
            ICynoRoService hostService = (ICynoRoService)ArouterHelper.Companion.getInstance().buildService(mContext,"/cynoRoHost/CynoRoHostService");
            if(hostService != null)
                hostService.handleAppUpdateInfo(GsonUtils.formatString(info));
        } catch (Exception e) {
            e.printStackTrace();
            ULog.d("版本检查更新出现异常",e);
        }
    }

    @ReactMethod
    public void uagw_userFamilyInfoDidChange(){
        ULog.d("uagw_userFamilyInfoDidChange");
        ICynoRoService homeService = (ICynoRoService)ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHome/HomeService");
        if(homeService != null){
            homeService.onFamilyInfoChanged();
        }
    }

    @ReactMethod
    public void uagw_userDidChangePassword(String password){
        ULog.d("uagw_userDidChangePassword");
        ICynoRoService loginService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoLogin/LoginService");
        if(loginService != null){
            // The password argument is not forwarded; the login service refreshes its user info on
            // its own.
            loginService.updateUserInfo(mContext);
        }
    }

    @ReactMethod
    public void uagw_requestAlexaAuthoriz(Callback callback){
        ULog.d("uagw_requestAlexaAuthoriz : " + callback);
        sAlexaLinkCallback = callback;
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()){
            ICynoRoService hostService = (ICynoRoService)ArouterHelper.Companion.getInstance().buildService(mContext,"/cynoRoHost/CynoRoHostService");
            if(hostService != null){
                // Only when a live activity exists does the host service open the account-linking
                // URL; the stored callback waits for an answer from elsewhere.
                hostService.openAlexaAppToAppUrl(mContext);
            }
        }
    }

    @ReactMethod
    public void uagw_permissionDenied(ReadableMap data, Callback callback){
        int type = data.getInt("type");
        String title = data.getString("title");
        String message = data.getString("message");
        int resTitleId = -1;
        int resMessageId = -1;
        // Types 1 (camera) and 2 (storage) supply default strings for a blank title or message;
        // for any other type JS must send both, or no dialog appears.
        if (type == 1) {
            resTitleId = R.string.camera_permission_denied_title;
            resMessageId = R.string.camera_permission_denied_scan_msg;
        } else if (type == 2){
            resTitleId = R.string.storage_permission_denied_title;
            resMessageId = R.string.storage_permission_denied_msg;
        }

        // Resource ids are positive, so the -1 start value means no default exists for this type.
        // Example: type 2 with an empty title and message "X" shows the storage title with "X".
        if(resTitleId > 0 && TextUtils.isEmpty(title)){
            title = mContext.getString(resTitleId);
        }

        if(resMessageId > 0 && TextUtils.isEmpty(message)){
            message = mContext.getString(resMessageId);
        }

        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)){
            String showTitle = title;
            String showMessage = message;
            new Handler(Looper.getMainLooper()).post(()->{
                // Only the camera dialog gets button handlers, and its right button opens this
                // app's settings page; other types pass null handlers.
                DialogUtils.Companion.showDialog(getActivity(), showTitle, showMessage, type == 1 ? new DialogUtils.Companion.CallBack() {
                    @Override
                    public void rightClick() {
                        AppSettingUtils.Companion.gotoAppDetail(mContext);
                    }

                    @Override
                    public void leftClick() {

                    }
                } : null);
            });
        }
    }

    @ReactMethod
    public void uagw_gallery(Callback callback){
        // The stored flag is 0 until the user agrees once; after that the dialog is skipped and JS
        // gets result 1 at once.
        int isClick = TPUtils.get(mContext, "custom_permission", 0);

        WritableMap map = Arguments.createMap();

        if (0 == isClick) {
            new Handler(Looper.getMainLooper()).post(() -> {
                CommonCenterDialog dialog = new CommonCenterDialog(getActivity());
                dialog.setDialogTitle(R.string.camare_per_title)
                        .setMessage(R.string.camare_per_mes)
                        .setMesGravity(Gravity.CENTER)
                        .setLeftBtn(R.string.refuse, (d, view) -> {
                            // Refusing does not store anything, so the same question is asked
                            // again on the next call.
                            map.putInt("result", 0);
                            callback.invoke(map);
                            d.dismiss();
                        })
                        .setRightTextColor(R.color.rn_colorPrimary)
                        .setRightBtn(R.string.agree, (d, view) -> {
                            // The flag is saved before answering, so later calls skip the dialog.
                            TPUtils.put(mContext, "custom_permission", 1);
                            map.putInt("result", 1);
                            callback.invoke(map);
                            d.dismiss();
                        }, true).show();
            });
        }else {
            map.putInt("result", 1);
            callback.invoke(map);
        }

    }

    @ReactMethod
    public void uagw_shareSocialMessage(ReadableMap data, Callback callback) {
        ICynoRoService loginService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoLogin/LoginService");
        if (loginService != null) {
            // The current activity is dereferenced without a null check. The receiver's handler
            // uses the main looper, so onReceiveResult runs on the UI thread.
            loginService.uagw_shareSocialMessage(AppHolder.Companion.getCurrentActivity().get(), data.toHashMap(), new ResultReceiver(new Handler(Looper.getMainLooper())){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    if(resultCode == NOTIFY_CALLBACK_CODE){
                        int state = resultData.getInt("state");
                        int resultId = resultData.getInt("errorCode");
                        String desc = resultData.getString("errorMsg");
                        // The receiver's state, errorCode and errorMsg values are handed to
                        // notifyCallback, which builds the JS reply.
                        notifyCallback(callback, state, resultId, desc);
                    }
                }
            });
        }
    }

    @ReactMethod
    public void uagw_openDeviceInfoPage(ReadableMap data){
        try {
            System.out.print("uagw open Device Info Page");

            Bundle bundle = new Bundle();
            HashMap<String, Object> map = data.toHashMap();
            String name = "device";
            // Every non-null value is stored as its toString() text in the bundle; null values are
            // skipped.
            for (Map.Entry<String, Object> value :
                    map.entrySet()) {
                if (value.getValue() == null) continue;
                bundle.putString(value.getKey(), value.getValue().toString());
                // The "name" entry, or "device" when absent, is passed to RnHelper2 alongside the
                // RN module name.
                if ("name".equals(value.getKey())) {
                    name = value.getValue().toString();
                }
            }
            RnHelper2 helper2 = new RnHelper2(getActivity(), "uagw_app_home_and_settings", name, bundle);
            helper2.goRNPage(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void uagw_deviceMessageRecieved() {
    }

    @ReactMethod
    public void uagw_removeDeviceWithInfo(ReadableMap data) {
        ULog.d(TAG,"uagw remove Device With Info");
        // Order: the top pages are closed first, then the home service, EventBus subscribers and
        // the device service are told in turn.
        closeTwoActivity();
        ICynoRoService homeService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoHome/HomeService");
        if(homeService != null){
            homeService.onRemoveDeviceEvent();
        }
        EventBus.getDefault().post(new RemoveDeviceEvent());

        ICynoRoService deviceService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoDevice/ConfigNetService");
        if(deviceService != null){
            deviceService.disConnectDevice();
        }
    }

    public synchronized void closeTwoActivity() {
        if (!AppHolder.Companion.getMActivityList().isEmpty()) {
            // Finishes at most the last two list entries and never the first. Example: with 4
            // entries, index 1 and 2 finish entries 3 and 2; with 2 entries only entry 1 finishes;
            // with 1 nothing happens.
            for (int index = 1; index < AppHolder.Companion.getMActivityList().size(); index++) {
                if (AppHolder.Companion.getMActivityList().size() - index >= 1 && index <= 2) {
                    AppHolder.Companion.getMActivityList().get(AppHolder.Companion.getMActivityList().size() - index).finish();
                }
            }
        }
    }

    @ReactMethod
    public void getDeviceStatus(Callback callback) {
        ULog.d("getDeviceStatus() returned: ");
        ICynoRoService configService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoDevice/ConfigNetService");
        // Without the device service the method returns and the callback is never invoked.
        if (configService != null) {
            configService.connectDevice();
        }else {
            return;
        }
        // The device id is read right after connectDevice is asked to connect, but the status is
        // read only 2000 ms later.
        String deviceId = configService.getCurrentDevice();
        // new Handler() binds to the calling thread's looper, so the delayed read runs on the
        // thread that called this method.
        new Handler().postDelayed(()->{
            // With no current device the status is treated as empty and the fallback below is
            // sent.
            String deviceStatus = TextUtils.isEmpty(deviceId) ? null : configService.getDeviceStatusInfo();
            if(!TextUtils.isEmpty(deviceStatus)){
                ULog.d("设备状态: " + deviceStatus);
                callback.invoke(deviceStatus);
            }else {
                // fallback status when there is no device or it reports none
                Map statusMap = new HashMap<String, Object>();
                statusMap.put("onlinestate", 0);
                statusMap.put("powerstate", 1);
                statusMap.put("Bright", null);
                statusMap.put("Scene", null);
                statusMap.put("SceneClolor", null);
                String statusJson = GsonUtils.formatString(statusMap);
                ULog.d("拿不到设备状态，返回: " + statusJson);
                callback.invoke(statusJson);
            }
        }, 2000);
    }

    @ReactMethod
    public void controlBleDevice(String controlJson) {
        ICynoRoService deviceService = (ICynoRoService) ArouterHelper.Companion.getInstance().buildService(mContext, "/cynoRoDevice/ConfigNetService");
        if (deviceService != null) {
            deviceService.controlDevice(mContext, controlJson);
        }
    }

    @ReactMethod
    public void uagw_apiRNUploadRequest(String url, String params, Callback callback) {
        ULog.d(TAG, "uagw_apiRNUploadRequest");
        // The path from JS is appended to the RN base URL as plain text; no separator is added.
        String realUrl = ConfigUtil.Companion.getRnBaseUrl() + url;
        try {
            JSONObject object = new JSONObject(params);
            // Without a "uri" key nothing is uploaded and JS is never answered.
            if (object.has("uri")) {
                String uri = object.getString("uri");
                if (uri.contains("file://")) {
                    uri = uri.replace("file://", "");
                }
               Observable<ResponseBody> rp = CynoroNetClient.uploadImg(realUrl, uri);
                rp.compose(Transformer.switchSchedulers())
                        .subscribe(new DisposableObserver<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody o) {
                                String content = ResponseBodyUtil.Companion.getString(o);
                                callback.invoke(content);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Unlike realRequest, the error text is passed as the first
                                // argument, where a success reply would go.
                                callback.invoke(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                ULog.d(TAG, "onComplete: ");
                            }
                        });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void uagw_apiRNRequest(String url, String params, Callback callback) {
        JSONObject obj = null;
        int requestType = 1;
        try {
            obj = new JSONObject(params);
            // A body without requestType throws here but obj is already set, so the request still
            // goes ahead as a POST (type 1).
            requestType = obj.getInt("requestType");
        } catch (JSONException e) {
            e.printStackTrace();
            // Only text that fails to parse as JSON stops the request; JS then gets null and the
            // error message.
            if (obj == null) {
                callback.invoke(null, e.getMessage());
                return;
            }
        }
        ULog.d(TAG, "uagw_apiRNRequest" + obj.toString());
        String realUrl = ConfigUtil.Companion.getRnBaseUrl() + url;
        String BaseUrl = ConfigUtil.Companion.getRnBaseUrl();
        Log.d(TAG, "uagw_apiRNRequest BaseUrl: " + BaseUrl);
        Log.d(TAG, "uagw_apiRNRequest path: " + url);
        RnServiceApi rnApi = CynoroNetClient.createApi(RnServiceApi.class);
        Observable<ResponseBody> rp = null;
        // Type 1 sends the whole params object, requestType included, as a JSON body; any other
        // type sends a GET with the object's keys as query parameters.
        if (requestType == 1) {
            RequestBody body = RequestBody.Companion.create(obj.toString(), MediaType.parse("application/json; charset=utf-8"));
            rp = rnApi.postToNativeCommonApi(realUrl, body);
        } else {
            Map<String, String> map = GsonUtils.objKeyMaps(obj.toString());
            rp = rnApi.getToNativeCommonApi(realUrl, map);
        }
        realRequest(rp, callback);
    }

    private void realRequest(Observable<ResponseBody> observable, Callback callback) {
        // The request runs on a new thread and the reply is delivered on the main thread.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String string = ResponseBodyUtil.Companion.getString(responseBody);
                        // JS gets the body text as the first argument on success and null plus the
                        // message on failure, so JS checks the first argument.
                        callback.invoke(string);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ULog.d(TAG, "onError: ");
                        callback.invoke(null, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        ULog.d(TAG, "onComplete: ");
                    }
                });
    }

    @ReactMethod
    public void uagw_voiceLinkageStatus(ReadableMap data, Callback callback){
        ULog.d("");
        // Both values are only stored here; native code that finishes the voice linkage reads
        // voiceType and answers through alexaLinkCallback.
        alexaLinkCallback = callback;
        voiceType = data.getString("voiceType");
    }

    private void notifyCallback(Callback callback, int state, int resultId, String desc){
        ULog.d(TAG,"notifyCallback() called with: callback = [" + callback + "], state = [" + state + "], errorCode = [" + resultId + "], errorMsg = [" + desc + "]");
        WritableMap map = Arguments.createMap();
        // On failure JS gets state plus {code, errorMsg}; any other state comes with an empty map.
        if(state == AppShare.Companion.getRESULT_FAILED()){
            map.putInt("code", resultId);
            map.putString("errorMsg", desc);
        }
        callback.invoke(state, map);
    }

    /**
     * Not a ReactMethod: native code holding this module pushes status text to JS, where listeners
     * subscribe to "deviceStatusChanged".
     */
    public void sendEvent(String status) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("deviceStatusChanged", status);
    }

    @Override
    public String getName() {
        return TAG;
    }


}
