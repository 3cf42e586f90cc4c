/*
 * Host service contract that sets the current home device from a nullable string.
 */
package cn.com.cynoro.arouter.service

interface IHostService : ICynoRoService {

    fun setCurrentHomeDevice(device: String?)

}
