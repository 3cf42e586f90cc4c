// Stand-in for React Native's com.facebook.react.ReactRootView (JS engine/renderer not available on the JVM).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty FrameLayout that records which JS component it was asked to run, and with which props. */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the instance's context (native modules) if not started yet and attaches this view. UI thread only. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AssertionError("Expected to run on UI thread!");
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    /** Null before start and after unmount. */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    /** The main component name passed to startReactApplication. */
    public String getJSModuleName() {
        return mJSModuleName;
    }

    /** The launch options (initial props) passed to startReactApplication. */
    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
