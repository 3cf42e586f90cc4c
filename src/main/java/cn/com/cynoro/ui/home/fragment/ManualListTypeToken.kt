/*
 * Captures the generic list type so Gson can deserialize SmartManualItem lists.
 */
package cn.com.cynoro.ui.home.fragment

import cn.com.cynoro.ui.home.entity.SmartManualItem
import com.google.gson.reflect.TypeToken

class ManualListTypeToken : TypeToken<MutableList<SmartManualItem>>()
