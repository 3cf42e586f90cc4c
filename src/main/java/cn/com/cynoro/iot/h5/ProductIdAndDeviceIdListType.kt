/*
 * Gson type token that captures List<ProductIdAndDeviceIdBean> for generic deserialization.
 */
package cn.com.cynoro.iot.h5

import cn.com.cynoro.iot.entity.ProductIdAndDeviceIdBean

import com.google.gson.reflect.TypeToken

internal class ProductIdAndDeviceIdListType : TypeToken<List<ProductIdAndDeviceIdBean>>()
