/*
 * Holds the single route path string of the scan page.
 */
package cn.com.cynoro.arouter.path

class ScanRouterApi {

    companion object {
        //扫一扫界面
        const val CYNORO_SCAN_SCANACTIVITY = "/cynoRoScan/ScanActivity"
    }

}
