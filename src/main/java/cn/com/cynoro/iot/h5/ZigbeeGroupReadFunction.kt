/*
 * Rx flatMap step that ignores the incoming response and issues a properties model request with
 * the parameters captured at construction.
 */
package cn.com.cynoro.iot.h5

import cn.com.cynoro.iot.network.ApiService

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

import okhttp3.ResponseBody

internal class ZigbeeGroupReadFunction(
    private val api: ApiService,
    private val params: MutableMap<String, Any?>
) : Function<ResponseBody, ObservableSource<out ResponseBody>> {
    override fun apply(t: ResponseBody): ObservableSource<out ResponseBody> {
        return api.propertiesModel(params)
    }
}
