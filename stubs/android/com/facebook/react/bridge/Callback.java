// Stand-in for React Native's com.facebook.react.bridge.Callback (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** A JavaScript function handed to a native method; tests implement it to see what native sends back. */
public interface Callback {
    void invoke(Object... args);
}
