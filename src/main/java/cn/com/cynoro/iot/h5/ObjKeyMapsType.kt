/*
 * Gson type token that captures Map<String, Any> for deserializing JSON objects.
 */
package cn.com.cynoro.iot.h5

import com.google.gson.reflect.TypeToken

internal class ObjKeyMapsType : TypeToken<Map<String, Any>>()
