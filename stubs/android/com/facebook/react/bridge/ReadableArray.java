// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array as seen from Java. Implemented by {@link JavaOnlyArray}. */
public interface ReadableArray {
    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    /** Deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    ArrayList<Object> toArrayList();
}
