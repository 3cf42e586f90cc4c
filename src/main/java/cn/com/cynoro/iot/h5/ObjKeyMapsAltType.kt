/*
 * Gson type token that captures Map<String, Any>, the same type as ObjKeyMapsType.
 */
package cn.com.cynoro.iot.h5

import com.google.gson.reflect.TypeToken

internal class ObjKeyMapsAltType : TypeToken<Map<String, Any>>()
