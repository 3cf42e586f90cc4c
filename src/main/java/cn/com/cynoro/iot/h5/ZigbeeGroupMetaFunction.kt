/*
 * Rx map step that stores the response's data array under "meta" in the shared map and passes the
 * response through unchanged.
 */
package cn.com.cynoro.iot.h5

import cn.com.cynoro.tool.utils.ResponseBodyUtil

import io.reactivex.rxjava3.functions.Function

import okhttp3.ResponseBody

/**
 * Zigbee设备分组
 * 获取设备物模型元数据
 */
internal class ZigbeeGroupMetaFunction(private val mapParam: MutableMap<String, Any>) :
    Function<ResponseBody, ResponseBody> {
    override fun apply(t: ResponseBody): ResponseBody {
        val metaArr = ResponseBodyUtil.getArrayByDataKey(t)
        mapParam["meta"] = metaArr
        return t
    }
}
