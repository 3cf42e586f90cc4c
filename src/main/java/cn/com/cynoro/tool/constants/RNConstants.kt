/*
 * Constant holder that pairs a client ID with a security ID for each deployment environment. It is
 * followed by string key names for panel fields, the request type and the socket message result.
 */
package cn.com.cynoro.tool.constants

class RNConstants {
    companion object {
        //AWS
        const val AWS_CLIENT_ID = "YOUR_AWS_CLIENT_ID"
        const val AWS_SECURITY_ID = "YOUR_AWS_SECURITY_ID"
        //正式环境
        const val ONLINE_CLIENT_ID = "YOUR_ONLINE_CLIENT_ID"
        const val ONLINE_SECURITY_ID = "YOUR_ONLINE_SECURITY_ID"
        //预发布环境
        const val EXPER_CLIENT_ID = "YOUR_EXPER_CLIENT_ID"
        const val EXPER_SECURITY_ID = "YOUR_EXPER_SECURITY_ID"
        //开发环境
        const val DEV_CLIENT_ID = "YOUR_DEV_CLIENT_ID"
        const val DEV_SECURITY_ID = "YOUR_DEV_SECURITY_ID"
        //测试环境
        const val TEST_CLIENT_ID = "YOUR_DEV_CLIENT_ID"
        const val TEST_SECURITY_ID = "YOUR_DEV_SECURITY_ID"
        //面板
        const val PANEL_CLIENT_ID = "clientID"
        const val PANEL_SECURITY_KEY = "securityKey"
        const val PANEL_DEVICE_LIST_ID = "deviceListId"
        const val PANEL_DEVICE_ID = "deviceID"
        const val PANEL_PRODUCT_ID = "productID"
        const val PANEL_DEVICE_LIST_TYPE = "deviceListType"
        const val PANEL_ROLE_ID = "roleId"

        /**
         * These two keys sit outside the panel group but are plain key names in the same way.
         */
        const val REQUEST_TYPE = "requestType"
        const val SOCKET_MESSAGE_RESULT = "socket_message_result"
    }
}
