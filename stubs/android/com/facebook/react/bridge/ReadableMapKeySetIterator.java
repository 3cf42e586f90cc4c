// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
