/*
 * Gson type token that captures List<HomeDevice> for generic deserialization.
 */
package cn.com.cynoro.iot.h5

import cn.com.cynoro.iot.entity.HomeDevice

import com.google.gson.reflect.TypeToken

internal class DeviceListType : TypeToken<List<HomeDevice>>()
