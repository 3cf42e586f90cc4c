// Stand-in for React Native's com.facebook.react.ReactApplication (JS engine/renderer not available on the JVM).
package com.facebook.react;

/** Implemented by whatever hands out the app's {@link ReactNativeHost}. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
