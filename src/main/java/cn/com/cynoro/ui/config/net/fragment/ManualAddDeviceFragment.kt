/*
 * Shows device subcategories in a four-column grid grouped under full-width header rows, and sends
 * a tap to the matching setup screen. Loading starts in initData through the presenter, which
 * answers through onDeviceCategoryList or onDeviceCategoryListFailed. onDeviceCategoryList
 * flattens the nested category tree into header-plus-child rows for the adapter. Zigbee taps read
 * mGatewayList, filled from outside by setGatewayList: one gateway opens reset tips, several open
 * a chooser dialog, none shows a notice. Other taps open Bluetooth discovery or Wi-Fi input.
 */
package cn.com.cynoro.ui.config.net.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.tool.component.base.mvp.BaseMVPFragment
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.activity.AllFoundDevicesActivity
import cn.com.cynoro.ui.config.net.activity.ManualAddWifiInputActivity
import cn.com.cynoro.ui.config.net.activity.ResetDeviceTipsActivity
import cn.com.cynoro.ui.config.net.adapter.ManualAddDeviceRightAdapter
import cn.com.cynoro.ui.config.net.constants.DeviceCategoryNetworkWay
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.ManualAddDeviceContract
import cn.com.cynoro.ui.config.net.dialog.ChooseGatewayDialog
import cn.com.cynoro.ui.config.net.entity.DeviceCategory
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.SubCategoryWithHeader
import cn.com.cynoro.ui.config.net.presenter.ManualAddDevicePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.chad.library.adapter.base.entity.SectionEntity

class ManualAddDeviceFragment : BaseMVPFragment<ManualAddDeviceContract.View, ManualAddDevicePresenter>(), ManualAddDeviceContract.View {
    /**右侧分类适配器*/
    private var rightAdapter: ManualAddDeviceRightAdapter? = null
    /**
     * An empty list means no gateway is known, so every zigbee tap ends in the no-gateway notice.
     */
    var mGatewayList: List<HomeDevice> = ArrayList()
    /**
     * Built on the first multi-gateway tap and then reused, so it keeps the gateway list it was
     * created with.
     */
    var mChooseGatewayDialog: ChooseGatewayDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.confignet_fragment_manual_add_device
    }

    override fun initData() {
        super.initData()
        mPresenter.getDeviceCategoryList()
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        val layoutManager = GridLayoutManager(requireContext(), 4)
        // Header rows take all 4 spans, so each group starts on its own row, and children take 1.
        // A header with 6 children gives one full-width row, then rows of 4 and 2.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val isHeader = rightAdapter?.getItemViewType(position) == SectionEntity.HEADER_TYPE//判断是否是分组
                return if (isHeader) 4 else 1
            }
        }
        // requireView throws if the fragment's view does not exist yet.
        requireView().findViewById<RecyclerView>(R.id.rv_manual_add_device_right).layoutManager = layoutManager
        rightAdapter = ManualAddDeviceRightAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_manual_add_device_right).adapter = rightAdapter
        rightAdapter?.setOnItemClickListener { adapter, view, position ->
            val deviceCategoryWithHeader = rightAdapter?.getItem(position)
            // Header rows carry no subCategoryInfo, so networkName is null for them and they fall
            // through to the non-zigbee branch, where the isHeader check ignores them.
            val networkName=deviceCategoryWithHeader?.subCategoryInfo?.networkConfigModel
            //判断zigbee,先处理zigbee。
            if ("zigbee".equals(networkName,true)){
                //如果有网关，跳转到网关重置列表界面
                if (mGatewayList.isNotEmpty()){
                    if (mGatewayList.size==1){
                        val gateway=mGatewayList[0]
                        val deviceId=gateway.deviceId
                        val productId=gateway.productId
                        // If the only gateway lacks either id, the tap does nothing.
                        if (deviceId!=null&&productId!=null){
                            val ways= mutableListOf<Int>()
                            ways.add(DeviceConfigWay.ZigBeeConfig.way)//ZigBee的重置方式
                            // Only the ZigBee way is passed, so the reset screen offers just that
                            // method.
                            val wayList=ConfigNetHelper.getDeviceConfigWayList(ways)
                            ResetDeviceTipsActivity.start(requireContext(),deviceId,productId,wayList)
                        }
                    }else{//有多个网关，先让用户选择网关，再跳转
                        if (mChooseGatewayDialog==null){
                            mChooseGatewayDialog= ChooseGatewayDialog(requireContext(),mGatewayList)
                        }
                        mChooseGatewayDialog?.show()
                    }
                }else{//没有网关，提示
                    val dialog=CommonCenterDialog(requireContext())
                    // With cancel and outside-touch both off, the dialog closes only through its
                    // button.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setDialogTitle(getString(R.string.confignet_str_no_gateway_devices_available)).setMessage(R.string.confignet_str_adding_zigbee_gateway).setMesGravity(Gravity.CENTER).setMessageColor(R.color.confignet_textColorPrimary).setLeftBtn(R.string.sure, object : CommonCenterDialog.OnDialogBtnClickListener {
                        override fun onBtnClick(dialog: Dialog, view: View?) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }
            }else{//处理非Zigbee设备
                if (deviceCategoryWithHeader?.isHeader != true){
                    val networkConfigModel=deviceCategoryWithHeader?.subCategoryInfo?.networkConfigModel
                    // A Bluetooth category skips Wi-Fi input and goes straight to the
                    // found-devices screen.
                    if (networkConfigModel== DeviceCategoryNetworkWay.BlueToothConfig.way){//蓝牙配网
                        AllFoundDevicesActivity.start(requireContext(),DeviceConfigWay.BlueToothConfig.way,"BlueTooth", "","")
                    }else{
                        // Non-header rows are built with a child category, so subCategoryInfo is
                        // expected to be present here.
                        ManualAddWifiInputActivity.start(requireContext(), deviceCategoryWithHeader?.subCategoryInfo!!, false)
                    }
                }
            }
        }
    }

    override fun createPresenter(): ManualAddDevicePresenter {
        return ManualAddDevicePresenter()
    }

    override fun onDeviceCategoryList(list: List<DeviceCategory>?) {
        // A null or empty result leaves the adapter's current rows unchanged.
        if (!CollectionUtils.isEmpty(list)){
            val allList = list?.map { category ->
                category.subCateNameList?.map { subCategory ->
                    val rightList = mutableListOf<SubCategoryWithHeader>()
                    // Only second-level subcategories that have children get a header, so empty
                    // groups vanish. Subcategories A with 2 children and B with none give rows: A
                    // header, a1, a2.
                    val header = SubCategoryWithHeader(true, subCategory.cateName, null)
                    val resultList = subCategory.subCateNameList?.map { childCategory ->
                        SubCategoryWithHeader(false, "", childCategory)
                    }?.toMutableList()
                    if (!CollectionUtils.isEmpty(resultList)) {
                        rightList.add(header)
                        rightList.addAll(resultList!!)
                    }
                    rightList
                }?.flatten()?.toMutableList()
            }?.toMutableList()

            // Top-level categories whose subCateNameList is null produce a null entry, which the
            // let below skips.
            val allDeviceList = mutableListOf<SubCategoryWithHeader>()
            allList?.forEach { devices ->
                devices?.let { allDeviceList.addAll(it) }
            }
            // setList replaces the whole content, not appends.
            rightAdapter?.setList(allDeviceList)
        }
    }

    override fun onDeviceCategoryListFailed(e: String?) {
        // A null error message shows no toast.
        e?.let { showToast(requireContext(), it) }
    }

    fun setGatewayList(gatewayList:List<HomeDevice>){
        // Read at tap time, so it must be set before the user taps a zigbee item.
        this.mGatewayList=gatewayList
    }
}
