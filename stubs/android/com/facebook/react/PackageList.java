// Stand-in for React Native's com.facebook.react.PackageList (JS engine/renderer not available on the JVM).
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

/** The autolinking-generated package list: no third-party RN libraries are linked, only the main package. */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    /** A fresh, mutable list on every call (callers append their own packages). */
    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        return packages;
    }
}
