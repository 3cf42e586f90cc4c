/*
 * Bridges the routing service interface to the me module by posting EventBus events and storing
 * the red-point flag on the MeHelper singleton.
 */
package cn.com.cynoro.ui.me.serviceImpl

import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.ui.me.entity.RedPoint
import cn.com.cynoro.ui.me.event.RedPointChanged
import cn.com.cynoro.ui.me.event.UserInfoChangedEvent
import cn.com.cynoro.ui.me.utils.MeHelper
import org.greenrobot.eventbus.EventBus

class MineService : ICynoRoService {
    override fun onUserInfoChanged() {
        EventBus.getDefault().post(UserInfoChangedEvent())
    }

    override fun redPointChanged() {
        // Sticky, so a subscriber that registers later still receives the latest red-point change.
        EventBus.getDefault().postSticky(RedPointChanged())
    }

    override fun setRedPoint(redPoint: Boolean) {
        MeHelper.getInstance().redPoint = RedPoint(redPoint)
    }
}
