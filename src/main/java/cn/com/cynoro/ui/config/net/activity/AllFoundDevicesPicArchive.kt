/*
 * Passes the picture URLs fetched for found devices to the activity's list adapter through the
 * listener, ignoring empty maps.
 */
package cn.com.cynoro.ui.config.net.activity

import cn.com.cynoro.ui.config.net.entity.TagPicInfo
import cn.com.cynoro.ui.config.net.manager.BlePicFetcher

class AllFoundDevicesPicArchive(
    private val listener: AllFoundDevicesBleListener
) : BlePicFetcher.PicArchive {
    override fun onGetPicUrl(hashMap: HashMap<String, TagPicInfo>) {
        if (hashMap.isNotEmpty()) {
            listener.activity?.deviceListAdapter?.updateImage(hashMap)
        }
    }
}
