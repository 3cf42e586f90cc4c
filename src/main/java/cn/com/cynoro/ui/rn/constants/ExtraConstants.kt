/*
 * Collects the string keys used to put values into extras and read them back, loosely grouped into
 * account, device setup, Bluetooth search, network and RN launch parameters. Sender and receiver
 * must use the same constant, since a value is found only by its key string. The panel-type key
 * here is a different string from RNConstants.PANEL_TYPE, so the two are not interchangeable.
 */
package cn.com.cynoro.ui.rn.constants

/**
 * Because the keys are const vals in a companion object, they compile to static fields that Kotlin
 * and Java code alike read as ExtraConstants.NAME without creating an instance.
 */
class ExtraConstants {
    companion object {
        const val EXTRA_RESET_DEVICE_WAYS: String = "extra_reset_device_ways" //跳转到那个重置方式页面
        const val EXTRA_FAMILY_ID: String = "extra_family_id" //family Id
        const val EXTRA_USERNAME: String = "extra_username" //用户名
        const val EXTRA_CONNECT_TOKEN: String = "extra_connect_token" //token
        const val EXTRA_WEB_TITLE: String = "extra_web_title" //web页面的title
        const val EXTRA_WEB_URL: String = "extra_web_url" //web链接
        const val EXTRA_ROOM_ID: String = "extra_room_id"
        const val EXTRA_PRODUCT_ID: String = "extra_product_id"
        const val EXTRA_DEVICE_INFO: String = "extra_device_info"
        const val EXTRA_SELECT_COUNTRY: String = "extra_select_country" //选中国家
        const val EXTRA_COUNTRY_ID: String = "extra_country_id"
        const val EXTRA_SELECT_ADDRESS: String = "extra_select_address" //选择的地址
        const val EXTRA_IS_FORGET_PWD: String = "extra_is_forget_pwd" //是否是忘记密码
        const val EXTRA_READ_LAST_PASSWORD: String = "extra_read_last_password"
        const val EXTRA_SUB_CATEGORY_INFO: String = "extra_sub_category_info" //二级分类信息
        const val EXTRA_MAC: String = "extra_product_id"
        const val EXTRA_REGISTER_TITLE: String = "extra_register_title" //注册页面的标题
        const val EXTRA_CAPTCHA: String = "extra_captcha" //验证码
        const val EXTRA_CAPTCHA_TYPE: String = "extra_captcha_type" //验证码类型
        const val EXTRA_RN_SELECT_LOCATION: String = "extra_rn_select_location"
        const val EXTRA_IS_SEARCHING_BLE: String = "extra_is_searching_ble" //是否正在搜索蓝牙
        const val EXTRA_IS_FAILED: String = "extra_is_failed" //搜索是否失败
        const val EXTRA_BLE_DEVICE: String = "extra_ble_device" //蓝牙设备
        /**
         * The key string differs from the constant's name, so code must refer to the constant
         * rather than rebuild the key from the name.
         */
        const val EXTRA_ADDRESS: String = "extra_from" //跳转来源
        const val EXTRA_SCAN_RESULT: String = "extra_scan_result" //扫描结果
        const val EXTRA_NETWORK_TYPE: String = "extra_network_type"
        const val EXTRA_PUSH_INFO: String = "extra_push_info"
        const val EXTRA_SSID: String = "extra_ssid"
        const val EXTRA_PWD: String = "extra_pwd"
        const val FROM_BLE_DEVICE: String = "from_ble_device"

        /*RN相关参数*/
        const val EXTRA_RN_MAIN_COMPONENT: String = "extra_rn_main_component"
        /**
         * The RN launch keys sit in the same pool as the others, so a new key must not reuse any
         * string already listed here.
         */
        const val EXTRA_RN_LAUNCH_OPTIONS: String = "extra_rn_launch_options"
        const val EXTRA_RN_MODULE_ID: String = "extra_rn_module_id"
        const val EXTRA_RECEIVED_SHARE_FAMILY: String = "extra_received_share_family"
        const val EXTRA_ALEXA_CODE: String = "extra_alexa_code"

        //面板类型
        const val PANEL_TYPE: String = "extra_rn_h5_type"
    }
}
