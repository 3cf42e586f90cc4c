// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (JS engine/renderer not available on the JVM).
package com.facebook.react.uimanager;

import android.view.View;

/** Only here so ReactPackage implementations can declare createViewManagers; nothing renders them. */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
