// Stand-in for React Native's com.facebook.react.ReactNativeHost (JS engine/renderer not available on the JVM).
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Owns one lazily created {@link ReactInstanceManager} configured by the subclass. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /** Created on first call from getPackages(), getJSMainModuleName(), getJSBundleFile() / getBundleAssetName(). */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    /** Destroys the instance manager (if any); the next getReactInstanceManager() builds a new one. */
    public void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    protected ReactInstanceManager createReactInstanceManager() {
        String jsMainModulePath = getJSMainModuleName();
        boolean useDeveloperSupport = getUseDeveloperSupport();
        List<ReactPackage> packages = getPackages();
        String jsBundleFile = getJSBundleFile();
        String bundleAssetName = null;
        if (jsBundleFile == null) {
            bundleAssetName = getBundleAssetName();
            if (bundleAssetName == null) {
                throw new AssertionError("No JS bundle file and no bundle asset name");
            }
        }
        return new ReactInstanceManager(mApplication, packages, jsBundleFile, bundleAssetName,
                jsMainModulePath, useDeveloperSupport);
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    /** Path of a bundle on disk; null means "use the asset named by getBundleAssetName()". */
    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
