/*
 * Activity base that forwards its lifecycle, back presses and React host access to an
 * AppReactActivityDelegate. The delegate is created in the constructor, before onCreate, through
 * the overridable createReactActivityDelegate. Every later callback goes to whatever mDelegate
 * holds at that time. A back press goes to the delegate first. The activity's own back handling
 * runs only when the delegate does not handle it, and invokeDefaultOnBackPressed gives the React
 * side a direct route to that default.
 */
package cn.com.cynoro.rn;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * 承载一个 RN 页面的 Activity（同 ReactActivity），生命周期转给 {@link AppReactActivityDelegate}。
 * mDelegate 在构造时创建；子类在 onCreate 读到 intent 参数后可用反射（ReflectUtils.modify）换成自己的 delegate。
 */
public abstract class AppReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    private AppReactActivityDelegate mDelegate;

    protected AppReactActivity() {
        // Because this runs in the constructor, subclass field initialisers have not yet run when
        // createReactActivityDelegate and getMainComponentName are called.
        mDelegate = createReactActivityDelegate();
    }

    /**
     * 要运行的 JS 组件名；null 时由子类自己 loadApp
     */
    protected @Nullable String getMainComponentName() {
        return null;
    }

    protected AppReactActivityDelegate createReactActivityDelegate() {
        return new AppReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The delegate returns true when it has handled the press itself.
        if (!mDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly so the press does not loop back through the delegate.
        super.onBackPressed();
    }

    public AppReactActivityDelegate getReactActivityDelegate() {
        return mDelegate;
    }

    protected final ReactNativeHost getReactNativeHost() {
        return mDelegate.getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return mDelegate.getReactInstanceManager();
    }

    protected final void loadApp(String appKey) {
        mDelegate.loadApp(appKey);
    }
}
