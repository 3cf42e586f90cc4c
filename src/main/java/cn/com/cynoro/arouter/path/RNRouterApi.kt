/*
 * Holds the single route path string of the RN service.
 */
package cn.com.cynoro.arouter.path

class RNRouterApi {

    companion object {
        //rn服务
        const val CYNORO_RN_SERVICE = "/cynoRoRN/RnUsacentService"
    }

}
