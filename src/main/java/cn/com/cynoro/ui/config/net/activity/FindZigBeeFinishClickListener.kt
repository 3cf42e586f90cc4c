/*
 * Forwards the sub-devices found in FindZigBeeDevicesActivity to the success screen for naming and
 * room selection, then closes the search screen.
 */
package cn.com.cynoro.ui.config.net.activity

import android.view.View

internal object FindZigBeeFinishClickListener : View.OnClickListener {
    //完成：带着找到的子设备去命名、选房间（同标题栏的“完成添加”）
    override fun onClick(v: View?) {
        // Does nothing if the clicked view's context is not FindZigBeeDevicesActivity.
        val activity = v?.context as? FindZigBeeDevicesActivity ?: return
        AddZigBeeDevicesSuccessActivity.start(
            activity, activity.mAdapter?.data!!, activity.mParentProductId, activity.mParentDeviceId, activity.mFamilyId
        )
        activity.finish()
    }

}
