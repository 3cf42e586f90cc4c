// Stand-in for React Native's com.facebook.react.bridge.ReadableType (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** JS value kinds that cross the bridge. */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
