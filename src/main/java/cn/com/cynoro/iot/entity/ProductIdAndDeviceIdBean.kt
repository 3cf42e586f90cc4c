/*
 * Mutable pair of nullable product and device ids, compared by identity rather than by value.
 */
package cn.com.cynoro.iot.entity

class ProductIdAndDeviceIdBean(var productId:String?, var deviceId:String?)
