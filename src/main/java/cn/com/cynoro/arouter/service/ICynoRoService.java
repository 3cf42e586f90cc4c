/*
 * Every module's ARouter service implements this single provider interface, with methods grouped
 * by module below. Each method has a default body that does nothing or returns a neutral value, so
 * a caller holding any implementation can call any method. Only an implementation that overrides a
 * method acts on it. Methods that take a ResultReceiver return void, so any result for them can
 * only come back through that receiver.
 */
package cn.com.cynoro.arouter.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;

import cn.com.cynoro.arouter.callback.VoiceAuthorizationDataBean;

/**
 * 各模块对外服务的公共接口（ARouter IProvider），各模块只实现自己用到的方法
 */
public interface ICynoRoService extends IProvider {

    /**
     * IProvider requires init, which ARouter calls when it creates the provider. The empty default
     * spares each implementation from writing one.
     */
    @Override
    default void init(Context context) {
    }

    // host
    default void checkAppUpdateInfo() {}
    default void releaseApkDownload() {}
    default void handleAppUpdateInfo(String updateInfoJson) {}
    default void handlePushInfo(String json) {}
    default void openAlexaAppToAppUrl(Context context) {}
    /**
     * Defaults differ by method. This one returns null, while getSERVICE_ENV returns an empty
     * string, so callers must handle both when the owning module has not overridden them.
     */
    default HashMap<String, String> getBaseHeaders() { return null; }
    default String getSERVICE_ENV() { return ""; }
    default void switchHomeTabEvent(int pageIndex) {}
    default void handleFailed(VoiceAuthorizationDataBean resultData) {}
    default void onAlexaLinkResult(int code) {}

    // rn
    default void stopSpotAndHiddenRectToRn(Context context, String clientId, String productId, String deviceId,
                                           String securityId, int version, ResultReceiver resultReceiver) {}
    default void rnPreload(Context context, String moduleId, String componentFamily, Bundle bundle,
                           boolean ignoreIfIsPreloading, ResultReceiver resultReceiver) {}
    default void checkServerVersion(Context context, String moduleId, String componentScene) {}
    /**
     * The two checkServerVersion overloads have separate defaults, so overriding one leaves the
     * other a no-op.
     */
    default void checkServerVersion(Context context, String moduleId, String componentScene, boolean silentCheck,
                                    ResultReceiver resultReceiver) {}
    default void sLocationInfoCallback(boolean isFromRn, String city, String latitude, String longitude, String address) {}
    /**
     * Returns false by default, so an unimplemented check reads as not ready. isUpdating and
     * isKnownType default to false the same way.
     */
    default boolean isModuleAssetsReady(String moduleId) { return false; }
    default void dowloadPlate(Context context, String moduleId, String componentScene, String productId, String deviceId,
                              Bundle bundle) {}
    default void goRNPage(Context context, boolean checkNewVersion, String moduleId, String componentScene, Bundle bundle) {}
    default boolean isUpdating(Context context, String moduleId) { return false; }

    // device / config net
    default void disConnectDevice() {}
    default void connectDevice() {}
    /**
     * Returns null by default, unlike getDeviceStatusInfo, which returns an empty string.
     * getProductId also defaults to null.
     */
    default String getCurrentDevice() { return null; }
    default void setCurrentDevice(String mac) {}
    default String getDeviceStatusInfo() { return ""; }
    default void controlDevice(Context context, String json) {}
    default void wifiChangedEvent() {}
    default void onWifiStateChanged(int state) {}
    default String getProductId() { return null; }
    default void onDeviceConnectStatusChanged(String mac, int status) {}
    default void setSelectedProductIDAndDeviceID(String productId, String deviceId) {}

    // home
    default void setFamilyInfo(String jsonData) {}
    /**
     * The family and room getters in this group default to an empty string, not null.
     */
    default String getFamilyInfo() { return ""; }
    default String getFamilyList() { return ""; }
    default void setFamilyList(String jsonData) {}
    default void setManualList(String data) {}
    default void shareDevices(String json) {}
    default void putOwnDevices(String familyId, String json) {}
    /**
     * Returns void, so the device list for familyId can only reach the caller through
     * resultReceiver.
     */
    default void getOwnDeviceList(String familyId, ResultReceiver resultReceiver) {}
    default String getCurrentSelectedRoom() { return ""; }
    default String getCurrentFamilyDeviceList() { return ""; }
    default void onBindDeviceSuccessEvent(Bundle bundle) {}
    default void onDeviceRemovedPushEvent(String deviceId) {}
    default void onSmartFamilyChanged() {}
    default void onFamilyInfoChanged() {}
    default void onRefreshDeviceListEvent() {}
    default void onRemoveDeviceEvent() {}
    default void onNetworkChangedEvent(boolean isNetworkAvailable) {}
    default void onDeviceInfoChangedEvent(int tabType) {}

    // mine
    default void redPointChanged() {}
    default void setRedPoint(boolean redPoint) {}
    default void onUserInfoChanged() {}

    // login
    default void updateUserInfo(Context context) {}
    default void clearLoginInfo(Context context) {}
    default boolean isKnownType(String type) { return false; }
    /**
     * The default ignores params and never sends to resultReceiver.
     */
    default void uagw_shareSocialMessage(Activity activity, HashMap<String, Object> params, ResultReceiver resultReceiver) {}

    // scene
    default void refreshSmartManualListEvent() {}
    default void refreshSmartAutoListEvent() {}
    default void homeFamilyChangeEvent() {}
    default void onChangeRecommendScene(String json) {}
    /**
     * The default never sends to resultReceiver, so a caller waiting on it gets no reply unless an
     * implementation overrides this method.
     */
    default void executeSmartManualTask(String id, ResultReceiver resultReceiver) {}
}
