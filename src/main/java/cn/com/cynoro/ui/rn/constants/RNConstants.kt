/*
 * Gathers string keys and per-environment credentials for the RN layer: request and error field
 * names, a client id and security id for each of five environments, socket result keys, and the
 * parameter names that describe a control panel to open.
 */
package cn.com.cynoro.ui.rn.constants

class RNConstants {
    companion object {
        /*请求参数*/
        const val REQUEST_TYPE: String = "requestType"
        const val ERROR_CODE: String = "errorCode"
        const val ERROR_MSG: String = "errorMsg"

        /*开发环境id和密匙*/
        const val DEV_CLIENT_ID: String = "YOUR_DEV_CLIENT_ID"
        /**
         * Client id and security id come in pairs, one pair each for DEV, ONLINE, EXPER, TEST and
         * AWS.
         */
        const val DEV_SECURITY_ID: String = "YOUR_DEV_SECURITY_ID"

        /*线上环境id和密匙*/
        const val ONLINE_CLIENT_ID: String = "YOUR_ONLINE_CLIENT_ID"
        const val ONLINE_SECURITY_ID: String = "YOUR_ONLINE_SECURITY_ID"
        /*体验环境id和密匙*/
        const val EXPER_CLIENT_ID: String = "YOUR_EXPER_CLIENT_ID"
        const val EXPER_SECURITY_ID: String = "YOUR_EXPER_SECURITY_ID"
        /*测试环境id和密匙*/
        const val TEST_CLIENT_ID: String = "YOUR_TEST_CLIENT_ID"
        const val TEST_SECURITY_ID: String = "YOUR_TEST_SECURITY_ID"

        /*亚马逊环境客户端id和密匙*/
        const val AWS_CLIENT_ID: String = "YOUR_AWS_CLIENT_ID"
        const val AWS_SECURITY_ID: String = "YOUR_AWS_SECURITY_ID"

        /*socket返回结果*/
        const val SOCKET_MESSAGE_RESULT: String = "socket_message_result"
        const val STATE: String = "state"

        /*控制面板相关参数*/
        const val PANEL_TYPE: String = "panel_type"
        /**
         * The panel keys are camel-case strings such as clientID and productID, unlike the
         * snake-case extras elsewhere, so they must match exactly.
         */
        const val PANEL_CLIENT_ID: String = "clientID"
        const val PANEL_PRODUCT_ID: String = "productID"
        const val PANEL_DEVICE_ID: String = "deviceID"
        const val PANEL_ROLE_ID: String = "roleId" //角色ID
        const val PANEL_DEVICE_LIST_TYPE: String = "deviceListType" //设备列表的类型
        const val PANEL_DEVICE_LIST_ID: String = "deviceListId" //设备列表的id
        const val PANEL_SECURITY_KEY: String = "securityKey" //安全密钥
    }
}
