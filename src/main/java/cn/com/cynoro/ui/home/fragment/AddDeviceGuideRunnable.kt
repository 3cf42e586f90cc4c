/*
 * Shows a guide overlay that highlights the home scan icon with a circular cut-out and places the
 * add-device guide layout below it. The overlay is kept on the fragment, so a later run can
 * replace one that is still showing. Tapping its confirm button removes it and stores a flag.
 */
package cn.com.cynoro.ui.home.fragment

import android.view.View
import android.widget.ImageView
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.home.R
import zhy.com.highlight.HighLight
import zhy.com.highlight.position.OnBottomPosCallback
import zhy.com.highlight.shape.CircleLightShape

internal class AddDeviceGuideRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        // requireContext and the fragment's view are used below, so nothing is shown unless the
        // fragment is attached and resumed when the runnable finally runs.
        if (fragment.isAdded && fragment.isResumed) {
            // Removes an overlay that is still showing before the field is overwritten, so two
            // overlays never stack and the old one keeps no lost reference.
            if (fragment.addDeviceHighLight != null && fragment.addDeviceHighLight!!.isShowing()) {
                fragment.addDeviceHighLight?.remove()
            }
            // The overlay is built not to remove itself, so the confirm button below is the way it
            // is dismissed.
            fragment.addDeviceHighLight = HighLight(fragment.requireContext())
                .autoRemove(false)
                .intercept(true)
                .addHighLight(
                    fragment.view!!.findViewById<ImageView>(R.id.iv_home_scan),
                    R.layout.home_layout_add_device_guide,
                    OnBottomPosCallback(),
                    CircleLightShape()
                )
            fragment.addDeviceHighLight?.show()
            ULog.d("homexxxxxxxxxxx", "222222222222")
            // Looked up after show(), inside the highlight's own view rather than the fragment's
            // layout.
            val confirm =
                fragment.addDeviceHighLight?.hightLightView?.findViewById<View>(R.id.tv_add_device_guide_confirm);
            confirm?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragment.addDeviceHighLight?.remove()
                    // Only confirming writes true under "home_add_device_guide"; other removals
                    // write nothing.
                    TPUtils.put(fragment.requireContext(), "home_add_device_guide", true)
                }

            })
        }
    }
}
