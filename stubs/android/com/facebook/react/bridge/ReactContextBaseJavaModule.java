// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import android.app.Activity;

/** Base class of the app's native modules; subclasses provide getName() and @ReactMethod methods. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule() {
        this(null);
    }

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        if (mReactApplicationContext == null) {
            throw new IllegalStateException("Tried to get ReactApplicationContext even though NativeModule"
                    + " wasn't instantiated with one");
        }
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return getReactApplicationContext().getCurrentActivity();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }
}
