/*
 * Route path strings for the OTA service and its device settings and upgrade pages, all under
 * /uaScentota.
 */
package cn.com.cynoro.arouter.path

class OTARouterApi {

    companion object {
        //OTA服务
        const val CYNORO_OTA_SERVICE = "/uaScentota/OTAService"

        //OTA设备设置页面
        const val CYNORO_OTA_DEVICE_SETTING = "/uaScentota/DeviceSettingHomeActivity"

        //OTA设备升级页面
        const val CYNORO_OTA_UPGRADE = "/uaScentota/OtaUpgradeActivity"
    }

}
