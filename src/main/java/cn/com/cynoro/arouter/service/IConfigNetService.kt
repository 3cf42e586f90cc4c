/*
 * Service contract that adds a virtual device from a nullable scan result.
 */
package cn.com.cynoro.arouter.service

interface IConfigNetService : ICynoRoService {

    fun addVirtualDevice(scanResult: String?)

}
