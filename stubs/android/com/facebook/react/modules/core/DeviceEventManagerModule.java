// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (JS engine/renderer not available on the JVM).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Holder of the RCTDeviceEventEmitter JS module interface. Get one with
 * {@code reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)}; what is emitted
 * is recorded by the ReactContext (see ReactContext#getEmittedEvents()).
 */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
