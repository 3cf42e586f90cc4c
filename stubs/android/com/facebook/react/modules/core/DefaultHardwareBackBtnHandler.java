// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (JS engine/renderer not available on the JVM).
package com.facebook.react.modules.core;

/** Called when JS does not consume a hardware back press. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
