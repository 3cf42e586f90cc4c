/*
 * Route path strings for the device module: a network configuration service and pages for finding
 * devices, finding ZigBee devices, listing found devices, managing devices, manually adding Wi-Fi
 * devices, binding beacons and receiving shared devices. Every path starts with the /cynoRoDevice
 * segment.
 */
package cn.com.cynoro.arouter.path

/**
 * 设备页面路由跳转模块常量
 */
class DeviceRouterApi {

    /**
     * The constants sit in the companion object, so callers read them through the class name
     * without creating an instance.
     */
    companion object {
        //配网服务
        const val CYNORO_DEVICE_CONFIGNET_SERVICE = "/cynoRoDevice/ConfigNetService"

        const val CYNORO_DEVICE_FINDDEVICEHOMEACTIVITY = "/cynoRoDevice/FindDeviceHomeActivity"

        const val CYNORO_DEVICE_FINDZIGBEEDEVICESACTIVITY = "/cynoRoDevice/FindZigBeeDevicesActivity"

        const val CYNORO_DEVICE_ALLFOUNDDEVICESACTIVITY = "/cynoRoDevice/AllFoundDevicesActivity"

        const val CYNORO_DEVICE_DEVICEMANAGEACTIVITY = "/cynoRoDevice/DeviceManageActivity"

        const val CYNORO_DEVICE_MANUALADDWIFIINPUTACTIVITY = "/cynoRoDevice/ManualAddWifiInputActivity"

        const val CYNORO_DEVICE_BINDBEACONACTIVITY = "/cynoRoDevice/BeaconBindActivity"

        const val CYNORO_DEVICE_RECEIVEDSHAREDEVICEACTIVITY = "/cynoRoDevice/ReceivedShareDeviceActivity"
    }

}
