/*
 * ReactActivityDelegate subclass whose overrides each only call the superclass, so on its own it
 * behaves like the library delegate. The overrides are the points that subclasses such as
 * DispatchDelegate replace. getReactNativeHost picks the host, getLaunchOptions supplies the
 * initial props, and onCreate can guard start-up. AppReactActivity calls the lifecycle and
 * back-press methods.
 */
package cn.com.cynoro.rn;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;

/**
 * 应用自己的 ReactActivityDelegate：由 {@link AppReactActivity} 驱动。
 * 每个 RN 模块有自己的 ReactNativeHost（不是 Application 的），子类覆写 getReactNativeHost / getLaunchOptions。
 */
public class AppReactActivityDelegate extends ReactActivityDelegate {

    public AppReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
    }

    @Override
    protected @Nullable Bundle getLaunchOptions() {
        return super.getLaunchOptions();
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return super.getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadApp(String appKey) {
        super.loadApp(appKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
