/*
 * React Native calls createNativeModules with its application context. The two modules built there
 * are stored in fields and exposed through getters, and no view managers are supplied.
 */
package cn.com.cynoro.ui.rn.custom;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用提供给 RN 的原生模块：通用方法 UAGWNativeMethod、设备方法 UAGWNativeDeviceMethod。
 * 保留创建出的模块实例，原生侧可以主动向 RN 发送事件。
 */
public class UAGWNativePackage implements ReactPackage {

    private UAGWNativeMethod nativeMethod;
    private UAGWNativeDeviceMethod deviceMethod;

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Each call builds new instances and overwrites the fields, so the getters return the
        // modules from the latest call.
        nativeMethod = new UAGWNativeMethod(reactContext);
        deviceMethod = new UAGWNativeDeviceMethod(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(nativeMethod);
        modules.add(deviceMethod);
        return modules;
    }

    @SuppressWarnings("rawtypes")
    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * Null until createNativeModules has run.
     */
    public UAGWNativeMethod getNativeMethod() {
        return nativeMethod;
    }

    public UAGWNativeDeviceMethod getDeviceMethod() {
        return deviceMethod;
    }
}
