/*
 * Delegate that asks RnToolHelper for the React host matching its module id. It builds launch
 * options by passing the intent's extra_rn_launch_options bundle to
 * RnToolHelper.getRNAllLaunchOptions. onCreate refuses to start when the module id or the main
 * component name is empty, and finishes the activity instead.
 */
package cn.com.cynoro.rn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.com.cynoro.log.ULog;
import cn.com.cynoro.ui.rn.utils.RnToolHelper;

import com.facebook.react.ReactNativeHost;

/**
 * 按 RN 模块分发的 delegate：页面使用 moduleId 对应的 ReactNativeHost（预加载时已创建的同一个 host），
 * 启动参数为公共参数（用户信息、请求头）加上业务参数（intent 的 extra_rn_launch_options）。
 */
public class DispatchDelegate extends AppReactActivityDelegate {

    private final Activity mActivity;
    private final String mModuleId;

    public DispatchDelegate(Activity activity, @Nullable String mainComponentName, @Nullable String moduleId) {
        super(activity, mainComponentName);
        mActivity = activity;
        mModuleId = moduleId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    protected @Nullable Bundle getLaunchOptions() {
        Bundle businessBundle = null;
        // Either the intent or its extras may be null. In that case businessBundle stays null and
        // is still passed on.
        if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {
            businessBundle = mActivity.getIntent().getExtras().getBundle("extra_rn_launch_options");
        }
        return RnToolHelper.Companion.getRNAllLaunchOptions(businessBundle);
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        // The host is looked up by mModuleId exactly as it was given to the constructor.
        return RnToolHelper.Companion.getInstance().getReactNativeHost(mModuleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ULog.d("DispatchDelegate", "load module: " + mModuleId + ", component: " + getMainComponentName());
        // TextUtils.isEmpty treats both null and an empty string as empty.
        if (TextUtils.isEmpty(mModuleId) || TextUtils.isEmpty(getMainComponentName())) {
            ULog.e("DispatchDelegate", "moduleId 或 mainComponentName 为空，关闭页面");
            mActivity.finish();
            // Returning here skips super.onCreate, so the superclass's start-up step never runs
            // for this activity.
            return;
        }
        super.onCreate(savedInstanceState);
    }
}
