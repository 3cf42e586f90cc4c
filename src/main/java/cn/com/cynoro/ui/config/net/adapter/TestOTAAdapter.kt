/*
 * Shows each scanned BluetoothDevice as a row with its name and MAC address.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import cn.com.cynoro.ui.config.net.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * OTA 测试页：扫描到的蓝牙设备
 */
class TestOTAAdapter :
    BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.confignet_item_test_ota) {

    /**
     * Reading the device name can require the Bluetooth connect permission at runtime. The
     * annotation only silences the lint check, so callers must hold that permission.
     */
    @SuppressLint("MissingPermission")
    override fun convert(holder: BaseViewHolder, item: BluetoothDevice) {
        holder.setText(R.id.tv_item_test_ota_name, item.name)
        holder.setText(R.id.tv_item_test_ota_mac, item.address)
    }
}
