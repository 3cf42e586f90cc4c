/*
 * Shows a two-column grid of one family's devices, for one room or for all rooms, built from the
 * own and shared device lists held by HomeDataManager. newInstance packs the family and room ids
 * into the arguments, and initArguments reads them back. initView builds the grid, and updateList
 * fills it from ownAndShareDeviceList. The same rebuild runs again whenever an
 * OwnDeviceChangedEvent arrives for this family. Item clicks post a SetDeviceInfoIdEvent and then
 * open a panel through ArouterHelper services, while taps on the switch icon start an animation
 * and hand the row to the presenter. Live status from update is posted to mHandler and matched to
 * a row by device id.
 */
package cn.com.cynoro.ui.home.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPLazyFragment
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.adapter.DeviceGridAdapter
import cn.com.cynoro.ui.home.contract.HomeSubContract
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.HomeDeviceSectionEntity
import cn.com.cynoro.ui.home.events.OwnDeviceChangedEvent
import cn.com.cynoro.ui.home.events.SetDeviceInfoIdEvent
import cn.com.cynoro.ui.home.manager.HomeDataManager
import cn.com.cynoro.ui.home.presenter.HomeSubPresenter
import cn.com.cynoro.ui.home.utils.HomeHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@BindEventBus
class HomeSubFragment : BaseMVPLazyFragment<HomeSubContract.View, HomeSubPresenter>(), HomeSubContract.View {

    private val TAG = "HomeSubFragment"

    /**
     * Both come from the arguments; a roomId equal to ALL_ROOM_ID turns off room filtering and
     * also adds shared devices.
     */
    private var familyId: String? = null
    private var roomId: String? = null

    private var mGridAdapter: DeviceGridAdapter? = null


    /**
     * Rows currently shown, replaced as a whole by updateList; update and the switch listener
     * index it with adapter positions, so it must stay the same list handed to mGridAdapter.
     */
    var mDeviceList: List<HomeDeviceSectionEntity> = ArrayList()
    /**
     * Stays null until setQueryGatewayDeviceSuccess runs, and after that it is never null.
     */
    private var mGatewayData: List<HomeDevice>? = null
    override fun getLayoutResId(): Int {
        return R.layout.home_fragment_home_sub
    }

    /**
     * Created on the thread that constructs the fragment; its pending callbacks are cleared in
     * onDetach.
     */
    private val mHandler = Handler()

    companion object {
        // Room id value meaning "every room of the family" rather than a real room.
        const val ALL_ROOM_ID = "ALL_ROOM_ID"

        // The argument keys written here must match the ones read in initArguments.
        fun newInstance(familyId: String?, roomId: String?): HomeSubFragment {
            val fragment = HomeSubFragment()
            val args = Bundle()
            args.putString("extra_family_id", familyId)
            args.putString("extra_room_id", roomId)
            ULog.d("fragment :" + fragment + " newInstance() called with: familyId = " + familyId + ", roomId = " + roomId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initArguments(bundle: Bundle) {
        super.initArguments(bundle)
        familyId = bundle.getString("extra_family_id")
        roomId = bundle.getString("extra_room_id")
        ULog.d("fragment :$this , familyid: $familyId, roomid: $roomId")

    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        changeToGridLayout()
    }

    // 切换成网格列表
    private fun changeToGridLayout() {
        mGridAdapter = DeviceGridAdapter(mDeviceList)
        // Registering the switch icon is what makes the child click listener below fire for it.
        mGridAdapter?.addChildClickViewIds(R.id.iv_circle_switch)
        val gridLayoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.rv_home_devices).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_home_devices).adapter = mGridAdapter
        mGridAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Header rows carry neither a normal nor a shared device, so they are skipped
                // before any device field is read.
                val device = mGridAdapter!!.getItem(position)
                if (device.isHeader) return // 共享设备的分组头不是设备
                // The own device wins when present; a null productId or deviceId is sent as "".
                val productid = if (device.normalDevice != null) device.normalDevice!!.productId ?: "" else device.shareDevice!!.productId ?: ""
                val deviceid = if (device.normalDevice != null) device.normalDevice!!.deviceId ?: "" else device.shareDevice!!.deviceId ?: ""
                // Posted before navigation, so subscribers see the chosen ids before the panel
                // opens.
                EventBus.getDefault().post(SetDeviceInfoIdEvent(productid, deviceid))

                handleListItemClicked(device)
            }
        })
        mGridAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.iv_circle_switch) {
                    val device = mDeviceList[position]
                    val mac = if (device.normalDevice != null) {
                        device.normalDevice!!.mac
                    } else {
                        device.shareDevice!!.mac
                    }

                    // A null flag counts as not playing, and a row whose animation is running
                    // ignores further taps.
                    if (device.isPlayAnimation != true) {
                        if (mac == null || mac.isEmpty()) {
                            // The flag is set before the animation starts, so a second tap during
                            // the same pass is ignored.
                            device.isPlayAnimation = true
                            mGridAdapter?.setCurrentImage(view as ImageView)
                            mGridAdapter?.startCircleAnim(view as ImageView, mGridAdapter?.data?.get(position)!!, position)

                            mPresenter.sendWritePropertys(device)
                        }
                    }
                }

            }
        })
        // Fills the new adapter, so the grid has rows as soon as the view is built.
        updateList()

        ULog.d("leee", "changeToGridLayout" + mDeviceList.size)
    }

    //添加自定义emptyview
    private fun setDeviceEmpty() {
        mGridAdapter?.setEmptyView(R.layout.home_layout_home_no_device)
        mGridAdapter?.emptyLayout?.findViewById<TextView>(R.id.btn_no_device_add)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sentinel is stored as "" so the add-device flow never receives ALL_ROOM_ID
                // as a room; a real room id is stored as is.
                val roomId = if (HomeSubFragment.ALL_ROOM_ID == this@HomeSubFragment.roomId) "" else this@HomeSubFragment.roomId
                TPUtils.put(
                    requireContext(),
                    "add_device_room_id",
                    roomId ?: ""
                )

                // The gateway list travels as JSON, or as "" when it is null or empty.
                val gatewayList = getGatewayList()
                val bundle = Bundle()
                bundle.putString(
                    "HomeDeviceSectionEntity_list",
                    if (gatewayList != null && !gatewayList.isEmpty()) GsonUtils.formatString(gatewayList) else ""
                )


                ArouterHelper.getInstance()
                    .build(
                        requireContext(),
                        "/cynoRoDevice/FindDeviceHomeActivity", bundle
                    )
            }
        })
    }

    private fun updateList() {
        mDeviceList = ownAndShareDeviceList
        // The empty view is set before setList, so it is in place when an empty list is shown.
        if (mDeviceList.isEmpty()) {
            setDeviceEmpty()
        }
        mGridAdapter?.setList(mDeviceList)
        if (isVisibled && mDeviceList.isNotEmpty()) {
        }

        if (mDeviceList.isEmpty()) {
            return
        }
        // Reached only when at least one row exists, so these two calls are skipped for an empty
        // family or room.
        ArouterHelper.getInstance().build(requireContext(), "/cynoRoHost/CynoRoHostService")
        HomeHelper.shouldHomeShowNotification(requireContext())
    }

    // zigbee sub-devices open the web panel, other devices open the control panel
    private fun handleListItemClicked(device: HomeDeviceSectionEntity) {

        // if device is zigbee branch
        if (device.normalDevice != null) {
            // A zigbee own device opens its page and returns. A non-zigbee own device skips the
            // shared branch and goes to the control panel. Type "0" marks own devices and "1"
            // marks shared ones.
            if (device.normalDevice?.childrenNetworkType == "zigbee") {
                goToZigBeeWeb(device.normalDevice?.deviceId, device.normalDevice?.id, device.normalDevice?.productId, "0")
                return
            }
        } else if (device.shareDevice != null && device.shareDevice?.childrenNetworkType == "zigbee") {
            goToZigBeeWeb(device.shareDevice?.deviceId, device.shareDevice?.id, device.shareDevice?.productId, "1")
            return
        }
        if (!device.isHeader) {
            // For the id argument, own devices pass their id and shared devices pass shareId; the
            // zigbee path above passes the shared device's id instead.
            val bundle = HomeHelper.getControlPanelBundle(
                device.normalDevice?.deviceId ?: device.shareDevice?.deviceId,
                device.normalDevice?.id ?: device.shareDevice?.shareId,
                device.normalDevice?.productId ?: device.shareDevice?.productId,
                if (device.normalDevice != null) "0" else "1"
            )
            (ArouterHelper.getInstance()
                .buildService(requireContext(), "/cynoRoRN/RnUsacentService") as ICynoRoService)
                .onBindDeviceSuccessEvent(bundle)

            // Only own devices with a non-null mac are handed to ConfigNetService; shared devices
            // never are.
            device.normalDevice?.run { mac }?.let {
                (ArouterHelper.getInstance()
                    .buildService(requireContext(), "/cynoRoDevice/ConfigNetService") as ICynoRoService)
                    .setCurrentDevice(it)
            }
        }
    }

    /**
     * Builds the same bundle and calls the same service as the control-panel path, but skips the
     * ConfigNetService step.
     */
    private fun goToZigBeeWeb(deviceId: String?, id: String?, productId: String?, type: String) {
        val bundle = HomeHelper.getControlPanelBundle(deviceId, id, productId, type)
        (ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoRN/RnUsacentService") as ICynoRoService)
            .onBindDeviceSuccessEvent(bundle)
    }

    override fun loadData() {

    }


    override fun createPresenter(): HomeSubPresenter {
        return HomeSubPresenter()
    }

    // 筛选出房间和家庭下 拥有和分享的设备
    private val ownAndShareDeviceList: List<HomeDeviceSectionEntity>
        get() {
            //得到自己添加的设备
            val datas: MutableList<HomeDeviceSectionEntity> = ArrayList()
            // Without a family id there is nothing to look up, so an empty list is returned.
            if (TextUtils.isEmpty(familyId)) {
                return datas!!
            }
            val ownDeviceList =
                HomeDataManager.getInstance().ownDevices[familyId]
            if (!CollectionUtils.isEmpty(ownDeviceList)) {
                val filterDeviceList: MutableList<HomeDevice> =
                    ArrayList()
                // For a specific room, a device must match both roomId and familyId; in the
                // all-rooms view every device of the family is kept.
                for (ownDevice in ownDeviceList ?: return datas) {
                    //是否查询所有的房间
                    if (ALL_ROOM_ID == roomId) {
                        filterDeviceList.add(ownDevice)
                    } else if (roomId != ownDevice.roomId || familyId != ownDevice.familyId) {
                        continue
                    } else {
                        filterDeviceList.add(ownDevice)
                    }
                }
                // The false flag marks these as device rows, not headers.
                val ownDevices = filterDeviceList.map { HomeDeviceSectionEntity(false, it, null) }
                datas!!.addAll(ownDevices)
                Log.d("leee", "ownDevices  ${datas.size}")
            }
            //得到别人分享的设备
            val list: MutableList<HomeDevice>? =
                HomeDataManager.getInstance().shareDevices
            // Shared devices whose deviceId matches one of the family's own devices are dropped,
            // and all are kept when there is no own list. Example: own ids A and B with shared A
            // and C leaves only C.
            val shareDeviceList =
                list?.filter { shareDevice ->
                    ownDeviceList?.all {
                        it.deviceId != shareDevice.deviceId
                    } ?: true
                }?.toMutableList()

            // Shared devices appear only in the all-rooms view, after one header row. Example: two
            // own devices and shared C give four rows: own1, own2, header, C.
            if (ALL_ROOM_ID == roomId) {
                if (!CollectionUtils.isEmpty(shareDeviceList)) {
                    datas!!.add(HomeDeviceSectionEntity(true, null, null))
                    val shareDevices =
                        shareDeviceList?.map {
                            HomeDeviceSectionEntity(false, null, it)
                        }
                    datas.addAll(shareDevices ?: return datas)
                    Log.d("leee", "shareDevices  ${datas.size}")
                }
            }
            return datas
        }


    /**
     * 更新上报的数据
     * 用于刷新
     */
    fun update(id: String?, status: String, socketMessageData: String?) {
        if (mDeviceList.isEmpty()) {
            return
        }
        // The work is posted to mHandler and runs later on that handler's thread; the list is
        // checked again there because it may have been replaced in the meantime.
        mHandler.post(object : Runnable {
            override fun run() {
                if (mDeviceList.isEmpty()) {
                    return
                }
                var i = 0
                // The loop is bounded by the adapter's count but reads mDeviceList, and only the
                // first row with a matching id is updated.
                val count = mGridAdapter!!.itemCount

                while (i < count) {
                    if (mDeviceList[i].normalDevice?.deviceId == id || mDeviceList[i].shareDevice?.deviceId == id) {
                        mGridAdapter?.update(i, status, socketMessageData)
                        break
                    }
                    i++
                }
            }
        })
    }

    /**
     * 设备变化时刷新列表
     *
     * @param event
     */
    @Subscribe
    fun onOwnDeviceChanged(event: OwnDeviceChangedEvent) {
        // isAdded guards the requireContext calls inside updateList, and events for other families
        // are ignored.
        if (isAdded && event.familyId == familyId) {
            updateList()
            ULog.d("leee", "onOwnDeviceChanged" + mDeviceList.size)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Pending update runnables are dropped so they cannot touch the adapter after detach.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun getGatewayList() = mGatewayData

    fun setQueryGatewayDeviceSuccess(deviceList: List<HomeDevice>?) {
        // A null or empty input becomes a new empty list.
        mGatewayData = if (deviceList != null && !deviceList.isEmpty()) {
            deviceList
        } else {
            ArrayList()
        }
    }
}
