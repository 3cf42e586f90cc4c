// Stand-in for React Native's com.facebook.react.bridge.NativeModule (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** A Java object exposed to JavaScript under {@link #getName()}. */
public interface NativeModule {
    String getName();

    /** Called once the module is registered with its ReactContext. */
    void initialize();

    /** Called when the React instance owning the module is destroyed. */
    void invalidate();
}
