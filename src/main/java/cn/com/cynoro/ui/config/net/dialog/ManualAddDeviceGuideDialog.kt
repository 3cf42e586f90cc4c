/*
 * Shows a fixed four-page guide for adding a device by hand, in a dialog that is full width and
 * centred. A ViewPager builds each page from one item layout, filling in that page's image and
 * text. A page-change listener makes the close icon visible once the last page is reached. An
 * indicator is bound to the same pager. The dialog cannot be cancelled, so in this code only the
 * close icon dismisses it.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.com.cynoro.tool.widget.UIndicator
import cn.com.cynoro.ui.config.net.R

/**
 * @description 手动添加设备配置网络指引
 **/
class ManualAddDeviceGuideDialog(context: Context) : Dialog(context, R.style.confignet_CommonDialog) {

    init {
        // With both flags off, neither Back nor a touch outside the dialog dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(inflater.inflate(R.layout.confignet_dialog_manual_add_device_guide, null))
        // The attributes are read, changed and then written back at the last step, which is what
        // applies them. If there is no window, every step is skipped.
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        findViewById<ImageView>(R.id.iv_manual_add_device_guide_close).setOnClickListener {
            dismiss()
        }
        // Pages are built on demand when the pager asks for them and are removed when it releases
        // them.
        val adapter = object : PagerAdapter() {

            override fun isViewFromObject(view: View, any: Any): Boolean {
                // instantiateItem returns the page view itself as its key, so a plain equality
                // test matches a view to its key.
                return view == any
            }

            override fun getCount(): Int {
                // The count of 4 has to match the when branches for positions 0 to 3 and the
                // last-page check below. A fifth page would keep the item layout's defaults.
                return 4
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // attachToRoot is false, so the call returns the page view itself, and adding it
                // to the container is left to the addView call below.
                val view = LayoutInflater.from(context).inflate(R.layout.confignet_item_vp_manual_add_device_guide, container, false)
                val ivGuide = view.findViewById<ImageView>(R.id.iv_manual_add_device_guide)
                val tvGuide = view.findViewById<TextView>(R.id.tv_manual_add_device_guide)
                when (position) {
                    0 -> {
                        ivGuide.setImageResource(R.mipmap.confignet_ic_manual_add_device_guide1)
                        tvGuide.setText(R.string.manual_add_device_guide1)
                    }
                    1 -> {
                        ivGuide.setImageResource(R.mipmap.confignet_ic_manual_add_device_guide2)
                        tvGuide.setText(R.string.manual_add_device_guide2)
                    }
                    2 -> {
                        ivGuide.setImageResource(R.mipmap.confignet_ic_manual_add_device_guide3)
                        tvGuide.setText(R.string.manual_add_device_guide3)
                    }
                    3 -> {
                        ivGuide.setImageResource(R.mipmap.confignet_ic_manual_add_device_guide4)
                        tvGuide.setText(R.string.manual_add_device_guide4)
                    }
                }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The key is the view that instantiateItem added, so removing it undoes that
                // addView.
                container.removeView(`object` as View)
            }
        }
        findViewById<ViewPager>(R.id.vp_manual_add_device_guide).adapter = adapter
        findViewById<ViewPager>(R.id.vp_manual_add_device_guide).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 3 is the last index, because the count is 4. The listener only ever
                // makes the icon visible and never hides it again.
                if (position == 3) {
                    findViewById<ImageView>(R.id.iv_manual_add_device_guide_close).visibility = View.VISIBLE
                }
            }
        })
        // The indicator is attached after the adapter has been set on the same ViewPager.
        findViewById<UIndicator>(R.id.vp_manual_add_device_guide_indicator).attachToViewPager(findViewById<ViewPager>(R.id.vp_manual_add_device_guide))
    }
}
