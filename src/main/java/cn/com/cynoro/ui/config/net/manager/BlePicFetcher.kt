/*
 * Collects product tags from BLE advertisements and later fetches picture info for them from the
 * backend. addDevice records one tag per MAC address in the singleton's tag map. getImages sends
 * all recorded tags in one request, matches each returned TagPicInfo back to the MACs with that
 * tag and passes the resulting map to the callback. addDevice must run before getImages for a
 * device to be included, and release drops the callback and the tag map.
 */
package cn.com.cynoro.ui.config.net.manager

import android.bluetooth.le.ScanResult
import android.util.Log
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.networkconfig.utils.ScanRecordUtil
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.entity.TagPicInfo

/**
 * 下载 ble设备对应的图片的管理者
 * */
object BlePicFetcher {

    // mac地址与产品注册返回的tag 的映射
    private val mapSrc = hashMapOf<String, Int>()

    // mac地址与图片信息结构体 的映射
    private val devices = hashMapOf<String, TagPicInfo>()

    private var callback: PicArchive? = null

    /**
     * 根据缓存的tag，向 远程后台拉取图片
     * **/
    fun getImages(callback: PicArchive) {
        this.callback = callback
        val tags = arrayListOf<Int>()

        mapSrc.entries.forEach {
            val value = it.value
            Log.d("leee", "getImages() returned: $value")
            tags.add(value)
        }

        // With no recorded tags, no request is sent and the callback is not invoked for this call.
        if (tags.isEmpty()) return

        val content = GsonUtils.formatString(tags)
        val apiService = CynoroNetClient.createApi(ConfigNetApiService::class.java)
        apiService.getProductInfo(content)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CommonObserver<BaseResponse<List<TagPicInfo>>>() {
                override fun onError(errorMsg: String) {
                    ULog.d("leee", "getDeviceStatus:$errorMsg")
                }

                override fun onSuccess(t: BaseResponse<List<TagPicInfo>>?) {
                    ULog.d("leee", "getDeviceStatus:${t?.data.toString()}")
                    val data = t?.data ?: return
                    data.forEach { info ->
                        mapSrc.entries.forEach { entry ->
                            val key = entry.key
                            val value = entry.value
                            // Tags are compared as strings, so productTag must be the decimal text
                            // of the int, such as 305419896, to match.
                            if (info.productTag == value.toString()) {
                                devices[key] = info
                            }
                        }
                    }
                    // devices is not cleared before this, so entries from earlier responses are
                    // still in the map handed over.
                    this@BlePicFetcher.callback?.onGetPicUrl(devices)
                }
            })
    }

    /**
     * 添加BLE信息
     * **/
    fun addDevice(device: ScanResult) {
        Log.d("leee", "onBluetoothDeviceDiscovery() returned: ${device.scanRecord?.deviceName}---")
        val record = ScanRecordUtil.parseFromBytes(device.scanRecord?.bytes)
        val bleadvData = record.manufacturerSpecificData[27256]
        if (bleadvData.size == 12) {
            if (bleadvData[6] == 0x02.toByte()) {
                // The four bytes at indices 2 to 5 are taken in reverse order, so the byte at
                // index 5 comes first in the hex string that is then turned into the tag int.
                val hexTag = HexUtils.byte2hex(
                        byteArrayOf(
                            bleadvData[5],
                            bleadvData[4],
                            bleadvData[3],
                            bleadvData[2]
                        ))
                val productTag = HexUtils.hexToInt(hexTag)
                Log.d("leeee", "parseBle() returned: $productTag")
                // A later advertisement from the same address overwrites that address's earlier
                // tag.
                mapSrc[device.device.address] = productTag
            }
        }
    }

    fun release() {
        callback = null
        mapSrc.clear()
    }

    interface PicArchive {
        fun onGetPicUrl(devices: HashMap<String, TagPicInfo>)
    }

}
