// Stand-in for React Native's com.facebook.react.common.LifecycleState (JS engine/renderer not available on the JVM).
package com.facebook.react.common;

/** Host (activity) lifecycle as tracked by ReactInstanceManager. */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
