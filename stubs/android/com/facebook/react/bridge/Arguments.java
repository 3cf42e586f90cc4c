// Stand-in for React Native's com.facebook.react.bridge.Arguments (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** Factory for bridge maps, backed by plain Java collections. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
