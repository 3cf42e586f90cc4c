// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge array kept in a plain ArrayList; same value rules as {@link JavaOnlyMap}
 * (numbers are doubles, wrong-type reads throw {@link UnexpectedNativeTypeException}).
 */
public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> mValues = new ArrayList<>();

    public JavaOnlyArray() {
    }

    /** {@code of(1, "a", Map.of(...))}; numbers become doubles, Maps/Lists bridge maps/arrays. */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object v : values) {
            // Each value goes through toBridgeValue, so 1 is stored as 1.0 and a java.util.Map
            // becomes a JavaOnlyMap copy; React Native's JavaOnlyArray.of keeps the values as
            // given.
            array.mValues.add(JavaOnlyMap.toBridgeValue(v));
        }
        return array;
    }

    /** Deep conversion of a Java list into a bridge array. */
    public static JavaOnlyArray from(List<?> values) {
        return of(values.toArray());
    }

    private Object valueAt(int index) {
        return mValues.get(index);
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean isNull(int index) {
        return valueAt(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return JavaOnlyMap.cast(valueAt(index), Boolean.class, false, "index " + index);
    }

    @Override
    public double getDouble(int index) {
        return JavaOnlyMap.cast(valueAt(index), Double.class, false, "index " + index);
    }

    @Override
    public int getInt(int index) {
        return JavaOnlyMap.cast(valueAt(index), Double.class, false, "index " + index).intValue();
    }

    @Override
    public String getString(int index) {
        return JavaOnlyMap.cast(valueAt(index), String.class, true, "index " + index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return JavaOnlyMap.cast(valueAt(index), ReadableArray.class, true, "index " + index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return JavaOnlyMap.cast(valueAt(index), ReadableMap.class, true, "index " + index);
    }

    @Override
    public ReadableType getType(int index) {
        return JavaOnlyMap.typeOf(valueAt(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>(mValues.size());
        for (Object v : mValues) {
            out.add(JavaOnlyMap.toJavaValue(v));
        }
        return out;
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add((double) value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    /** Stores a copy taken now. */
    @Override
    public void pushArray(ReadableArray array) {
        // React Native's JavaOnlyArray keeps the pushed array itself, so later changes to it show;
        // this stub stores a copy, so they do not.
        mValues.add(JavaOnlyMap.toBridgeValue(array));
    }

    /** Stores a copy taken now. */
    @Override
    public void pushMap(ReadableMap map) {
        mValues.add(JavaOnlyMap.toBridgeValue(map));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyArray && mValues.equals(((JavaOnlyArray) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
