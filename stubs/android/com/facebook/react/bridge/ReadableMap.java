// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;

/** A JS object as seen from Java. Implemented by {@link JavaOnlyMap}. */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** Deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    HashMap<String, Object> toHashMap();
}
