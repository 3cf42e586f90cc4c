/*
 * Builds a websocket message that flips a device's power switch and sends it through
 * DeviceStatusManger. The entity carries either a normalDevice or a shareDevice; normalDevice is
 * used whenever it is non-null, otherwise shareDevice. The message has type "sub", a per-device
 * sender topic, a WRITE_PROPERTY parameter holding the switch property and async headers, and an
 * id taken from the current time.
 */
package cn.com.cynoro.ui.home.presenter

import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.ui.home.contract.HomeSubContract
import cn.com.cynoro.ui.home.entity.HomeDeviceSectionEntity

import org.json.JSONObject

class HomeSubPresenter : BasePresenter<HomeSubContract.View>(), HomeSubContract.Presenter{
    override fun sendWritePropertys(data: HomeDeviceSectionEntity) {
        // The message id is the current time in milliseconds as a string.
        val uid = System.currentTimeMillis().toString()
        val subJson = JSONObject()
        subJson.put("type","sub")
        if (data.normalDevice != null) {
            // The topic is "/device-message-sender/{productId}/{deviceId}" of the chosen device.
            subJson.put("topic","/device-message-sender/${data.normalDevice?.productId}/" +
                    data.normalDevice?.deviceId)
        } else {
            subJson.put("topic","/device-message-sender/${data.shareDevice?.productId}/" +
                    data.shareDevice?.deviceId)
        }
        val parameter = JSONObject()
        parameter.put("messageType","WRITE_PROPERTY")
        val headers = JSONObject()
        headers.put("async",true)
        val properties = JSONObject()
        //写属性数据
        if (data.normalDevice != null) {
            // A device that is on gets its switch's close value, any other state gets the open
            // value; the switch's name is the property key.
            val propertyValue = if(data.normalDevice?.isPowerOn == true) {
                data.normalDevice?.metaMap?.powerSwitch?.close
            } else {
                data.normalDevice?.metaMap?.powerSwitch?.open
            }
            properties.put(data.normalDevice?.metaMap?.powerSwitch?.name,propertyValue)
            parameter.put("properties",properties)
        } else {
            val propertyValue = if(data.shareDevice?.isPowerOn == true) {
                data.shareDevice?.metaMap?.powerSwitch?.close
            } else {
                data.shareDevice?.metaMap?.powerSwitch?.open
            }
            properties.put(data.shareDevice?.metaMap?.powerSwitch?.name,propertyValue)
            parameter.put("properties",properties)
        }
        parameter.put("headers",headers)
        subJson.put("parameter",parameter)
        subJson.put("id",uid)
        DeviceStatusManger.getInstance().sendData(subJson.toString())
    }

}
