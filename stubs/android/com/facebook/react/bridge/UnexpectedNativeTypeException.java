// Stand-in for React Native's com.facebook.react.bridge.UnexpectedNativeTypeException (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

/** Thrown when a bridge value is read as the wrong type. */
public class UnexpectedNativeTypeException extends RuntimeException {
    public UnexpectedNativeTypeException(String message) {
        super(message);
    }
}
