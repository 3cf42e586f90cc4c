/*
 * Shows a bottom dialog listing gateways. Tapping one opens ResetDeviceTipsActivity for that
 * gateway with ZigBee as the only config way, then closes the dialog.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.tool.dialog.CommonBottomDialog
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.activity.ResetDeviceTipsActivity
import cn.com.cynoro.ui.config.net.adapter.ChooseGatewayAdapter
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

class ChooseGatewayDialog(context: Context, gatewayList: List<HomeDevice>)
    : CommonBottomDialog(context, R.layout.confignet_dialog_choose_gateway) {
    private var gatewayList = gatewayList

    init {
        findViewById<RecyclerView>(R.id.rv_select_option).layoutManager = LinearLayoutManager(context)
        val adapter = ChooseGatewayAdapter()
        findViewById<RecyclerView>(R.id.rv_select_option).adapter = adapter
        adapter.setList(gatewayList)

        // Cancel only dismisses; nothing is started.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        // position indexes the same list that was handed to the adapter, so the tapped row and the
        // device line up.
        adapter.setOnItemClickListener { _, _, position ->
            val device = gatewayList[position]
            val deviceId = device.deviceId
            val productId = device.productId
            // If either id is null the activity is not started, but the dialog still dismisses
            // below.
            if (deviceId != null && productId != null) {
                // A one-item list holding the ZigBee way goes through
                // ConfigNetHelper.getDeviceConfigWayList before reaching the activity.
                val configWayList: MutableList<Int> = ArrayList()
                configWayList.add(DeviceConfigWay.ZigBeeConfig.way)
                ResetDeviceTipsActivity.start(context, deviceId, productId, ConfigNetHelper.getDeviceConfigWayList(configWayList))
            }
            dismiss()
        }
    }
}
