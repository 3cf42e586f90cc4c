// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (JS engine/renderer not available on the JVM).
package com.facebook.react.bridge;

import android.content.Context;

/** A ReactContext wrapping the application context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
