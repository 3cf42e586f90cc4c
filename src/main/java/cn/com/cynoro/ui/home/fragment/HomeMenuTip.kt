/*
 * Popup menu tied to an anchor view on the home screen, offering a grid or list device layout,
 * device management and room management. The layout choices write the "device_grid_style"
 * preference and post a DeviceLayoutStyleChangedEvent so that subscribers can re-read it. The
 * management entries refuse ordinary family members and otherwise navigate through the router.
 * Every option dismisses the popup.
 */
package cn.com.cynoro.ui.home.fragment

import android.os.Bundle
import android.view.View
import cn.bingoogolapple.transformerstip.TransformersTip
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.constants.FamilyRoleType
import cn.com.cynoro.ui.home.events.DeviceLayoutStyleChangedEvent
import org.greenrobot.eventbus.EventBus

class HomeMenuTip(
    private val fragment: HomeFragment,
    targetView: View,
    layoutRes: Int
) : TransformersTip(targetView, layoutRes) {
    override fun initView(contentView: View) {
        val gridView = contentView.findViewById<View>(R.id.home_popup_show_grid)
        val listView = contentView.findViewById<View>(R.id.home_popup_show_list)
        val deviceManageView = contentView.findViewById<View>(R.id.home_popup_device_manage)
        val roomManageView = contentView.findViewById<View>(R.id.home_popup_room_manage)
        val showType =
            TPUtils.get(fragment.requireContext(), "device_grid_style", false)
        // Grid stores true and list stores false. The preference is written before the event is
        // posted, so a subscriber reading it sees the new value.
        gridView.setOnClickListener {
            TPUtils.put(fragment.requireContext(), "device_grid_style", true)
            EventBus.getDefault().post(DeviceLayoutStyleChangedEvent())
            dismissTip()
        }
        listView.setOnClickListener {
            TPUtils.put(fragment.requireContext(), "device_grid_style", false)
            EventBus.getDefault().post(DeviceLayoutStyleChangedEvent())
            dismissTip()
        }
        // The popup is dismissed before the role check, so a refused member sees it close together
        // with the no-permission toast.
        deviceManageView.setOnClickListener {
            dismissTip()
            // Only a role id equal to Ordinary's is refused; any other role continues to
            // navigation.
            if (FamilyRoleType.Ordinary.roleId == fragment.curFamilyInfo?.roleId) {
                fragment.showToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.family_no_permission)
                )
                return@setOnClickListener
            }
            val bundle = Bundle()
            // A missing family id is sent as an empty string here. Room management below passes
            // the id as it is, under the different key "familyId".
            bundle.putString("extra_family_id", fragment.curFamilyInfo?.id ?: "")
            ArouterHelper.getInstance()
                .build(fragment.requireContext(), "/cynoRoDevice/DeviceManageActivity", bundle)
        }
        roomManageView.setOnClickListener {
            dismissTip()
            if (FamilyRoleType.Ordinary.roleId == fragment.curFamilyInfo?.roleId) {
                fragment.showToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.family_no_permission)
                )
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("familyId", fragment.curFamilyInfo?.id)
            // Room management is not an activity route. The routed service is cast to
            // ICynoRoService and asked to open page "roomInfo" of "uagw_app_home_and_settings"
            // with the family-id bundle.
            val cynoRoService = ArouterHelper.getInstance()
                .buildService(
                    fragment.requireContext(),
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService
            cynoRoService.goRNPage(
                fragment.requireContext(),
                false,
                "uagw_app_home_and_settings",
                "roomInfo",
                bundle
            )
        }
    }
}
