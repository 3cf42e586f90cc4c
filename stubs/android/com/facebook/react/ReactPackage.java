// Stand-in for React Native's com.facebook.react.ReactPackage (JS engine/renderer not available on the JVM).
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** A bundle of native modules (and view managers) registered with a {@link ReactInstanceManager}. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    /** No native renderer on the JVM: view managers are accepted but never used. */
    @SuppressWarnings("rawtypes")
    default List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
