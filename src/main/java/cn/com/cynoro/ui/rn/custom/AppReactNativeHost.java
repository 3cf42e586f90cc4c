/*
 * Configures a React Native host with developer support off that loads a per-module bundle from
 * local storage and adds one native package to the autolinked ones. getPackage returns null until
 * the framework calls getPackages.
 */
package cn.com.cynoro.ui.rn.custom;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cynoro.ui.rn.constants.RNConfig;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.io.File;
import java.util.List;

public class AppReactNativeHost extends ReactNativeHost {
    private String moduleId;

    private UAGWNativePackage uagwNativePackage;

    public AppReactNativeHost(Application application, String moduleId) {
        super(application);
        this.moduleId = moduleId;
    }

    public UAGWNativePackage getPackage() {
        return this.uagwNativePackage;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        List<ReactPackage> packages = new PackageList(this).getPackages();
        // Packages that cannot be autolinked yet can be added manually here, for example:
        uagwNativePackage = new UAGWNativePackage();
        Log.d("leee", "getPackages() returned: " + packages);
        // Each call creates a new package and overwrites the field, so getPackage returns the
        // latest instance.
        packages.add(uagwNativePackage);

        return packages;
    }

    @Override
    protected String getJSBundleFile() {
        // An empty or null moduleId falls back to the default folder; moduleId "abc" gives
        // RN_PATH/abc/bundle/index.android.bundle.
        String jsBundle = RNConfig.Companion.getRN_PATH() + File.separator + (TextUtils.isEmpty(moduleId) ? "uagw_app_home_and_settings" : moduleId) + File.separator + "bundle" + "/index.android.bundle";
        Log.d("rn", "getJSBundleFile: " + jsBundle);
        File file = new File(jsBundle);
        // Returning null makes ReactNativeHost use its bundled asset instead.
        if (!file.exists()) {
            return null;
        }
        return jsBundle;
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }
}
