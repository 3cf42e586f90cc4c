// Stand-in for React Native's com.facebook.react.ReactInstanceManager (JS engine/renderer not available on the JVM).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the packages and, once started, the ReactApplicationContext with every package's native modules.
 * No JS bundle is executed: the bundle file / asset is only recorded ({@link #getJSBundleFile()},
 * {@link #getBundleAssetName()}).
 * <p>
 * createReactContextInBackground() builds the context and modules synchronously (so they are usable at
 * once); the ReactInstanceEventListeners are told on the main looper afterwards, as RN does, so a
 * listener added right after starting still hears about it (Robolectric: idle the main looper).
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_CREATE;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                                String bundleAssetName, String jsMainModulePath, boolean useDeveloperSupport) {
        if (application == null) {
            throw new AssertionError("Application property has not been set with this builder");
        }
        if (!useDeveloperSupport && jsBundleFile == null && bundleAssetName == null) {
            throw new AssertionError("JS Bundle File or Asset URL has to be provided when dev support is disabled");
        }
        mApplication = application;
        mPackages = new ArrayList<>(packages);
        mJSBundleFile = jsBundleFile;
        mBundleAssetName = bundleAssetName;
        mJSMainModulePath = jsMainModulePath;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(mPackages);
    }

    /** Test hook: bundle path the host asked for (null when the asset was used instead). */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    /** Test hook: bundle asset name, used only when {@link #getJSBundleFile()} is null. */
    public String getBundleAssetName() {
        return mBundleAssetName;
    }

    /** Test hook. */
    public String getJSMainModulePath() {
        return mJSMainModulePath;
    }

    /** Test hook. */
    public boolean getUseDeveloperSupport() {
        return mUseDeveloperSupport;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) {
            throw new AssertionError("createReactContextInBackground should only be called when creating the react"
                    + " application for the first time");
        }
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                NativeModule existing = modules.put(module.getName(), module);
                if (existing != null) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + existing.getClass().getSimpleName() + " for module name "
                            + module.getName());
                }
            }
        }
        context.setNativeModules(modules.values());
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(mCurrentActivity);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCurrentReactContext != context) {
                return;
            }
            for (ReactInstanceEventListener listener : mListeners) {
                listener.onReactContextInitialized(context);
            }
        });
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** Test hook: module by JS name from the current context, or null. */
    public NativeModule getNativeModule(String moduleName) {
        ReactContext context = mCurrentReactContext;
        return context == null ? null : context.getNativeModule(moduleName);
    }

    /** Test hook: module by class from the current context, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        ReactContext context = mCurrentReactContext;
        return context == null ? null : context.getNativeModule(moduleClass);
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    /** Test hook. */
    public List<ReactRootView> getAttachedRootViews() {
        return Collections.unmodifiableList(new ArrayList<>(mAttachedRootViews));
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        mDefaultBackButtonImpl = null;
        if (mLifecycleState == LifecycleState.RESUMED) {
            mLifecycleState = LifecycleState.BEFORE_RESUME;
        }
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostPause(Activity activity) {
        onHostPause();
    }

    public void onHostDestroy() {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    /** Ignored unless {@code activity} is the current one (another screen may share this instance). */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    /**
     * Without a context the default handler runs at once. With one, "hardwareBackPress" is emitted to JS
     * (recorded on the context) and, since no JS BackHandler can consume it, the default handler runs.
     */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        onHostDestroy();
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.destroy();
        }
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
        mAttachedRootViews.clear();
    }
}
