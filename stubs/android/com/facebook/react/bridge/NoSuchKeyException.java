// Stand-in for React Native's com.facebook.react.bridge.NoSuchKeyException (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** Thrown when reading a key a bridge map does not have. */
public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String key) {
        super(key);
    }
}
