// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** Marker for interfaces whose calls go to JavaScript. */
public interface JavaScriptModule {
}
