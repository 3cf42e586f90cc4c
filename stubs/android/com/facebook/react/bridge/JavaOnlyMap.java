// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge map kept in a plain LinkedHashMap. Values are held the way the bridge carries them:
 * null, Boolean, Double (every number), String, JavaOnlyMap, JavaOnlyArray.
 * Reads behave like maps arriving from JS: a missing key throws {@link NoSuchKeyException}, a wrong
 * type (or null where a primitive is asked for) throws {@link UnexpectedNativeTypeException}.
 * Tests build JS arguments with {@link #of(Object...)} or {@link #from(Map)}.
 */
public class JavaOnlyMap implements WritableMap {
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    /** {@code of("type", 5, "name", "x", "nested", Map.of(...))}; numbers become doubles, Maps/Lists bridge maps/arrays. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("of() needs key/value pairs");
        }
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.mValues.put((String) keysAndValues[i], toBridgeValue(keysAndValues[i + 1]));
        }
        return map;
    }

    /** Deep conversion of a Java map (String keys) into a bridge map. */
    public static JavaOnlyMap from(Map<String, ?> source) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Map.Entry<String, ?> e : source.entrySet()) {
            map.mValues.put(e.getKey(), toBridgeValue(e.getValue()));
        }
        return map;
    }

    /** Normalizes a Java value to what the bridge carries (deep-copies maps and arrays). */
    @SuppressWarnings("unchecked")
    static Object toBridgeValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof JavaOnlyMap) {
            return from(((JavaOnlyMap) value).mValues);
        }
        if (value instanceof ReadableMap) {
            return from(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return JavaOnlyArray.from(((ReadableArray) value).toArrayList());
        }
        if (value instanceof Map) {
            return from((Map<String, ?>) value);
        }
        if (value instanceof List) {
            return JavaOnlyArray.from((List<?>) value);
        }
        if (value instanceof Object[]) {
            return JavaOnlyArray.of((Object[]) value);
        }
        throw new IllegalArgumentException("Cannot pass " + value.getClass().getName() + " over the bridge");
    }

    /** Bridge value -> plain Java (HashMap / ArrayList / Double / ...), as toHashMap() hands out. */
    static Object toJavaValue(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a bridge value: " + value.getClass().getName());
    }

    static <T> T cast(Object value, Class<T> type, boolean nullable, String where) {
        if (value == null) {
            if (nullable) {
                return null;
            }
            throw new UnexpectedNativeTypeException("Value for " + where + " is null, expected " + type.getSimpleName());
        }
        if (!type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + where + " is " + typeOf(value)
                    + ", expected " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private Object valueFor(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return valueFor(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return cast(valueFor(name), Boolean.class, false, name);
    }

    @Override
    public double getDouble(String name) {
        return cast(valueFor(name), Double.class, false, name);
    }

    @Override
    public int getInt(String name) {
        return cast(valueFor(name), Double.class, false, name).intValue();
    }

    @Override
    public String getString(String name) {
        return cast(valueFor(name), String.class, true, name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return cast(valueFor(name), ReadableArray.class, true, name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return cast(valueFor(name), ReadableMap.class, true, name);
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(valueFor(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /** A LinkedHashMap (insertion order kept) typed as HashMap. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            out.put(e.getKey(), toJavaValue(e.getValue()));
        }
        return out;
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    /** Stores a copy taken now (later changes to {@code value} are not seen). */
    @Override
    public void putArray(String key, ReadableArray value) {
        mValues.put(key, toBridgeValue(value));
    }

    /** Stores a copy taken now (later changes to {@code value} are not seen). */
    @Override
    public void putMap(String key, ReadableMap value) {
        mValues.put(key, toBridgeValue(value));
    }

    @Override
    public void merge(ReadableMap source) {
        mValues.putAll(((JavaOnlyMap) toBridgeValue(source)).mValues);
    }

    @Override
    public WritableMap copy() {
        return (JavaOnlyMap) toBridgeValue(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyMap && mValues.equals(((JavaOnlyMap) o).mValues);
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
