/*
 * Property delegate that logs each new product id and forwards it to the manager's deviceObserver
 * when one is set. afterChange runs on every assignment, including repeats.
 */
package cn.com.cynoro.networkconfig.manager

import android.util.Log

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ProductIdObservable(initialValue: String, private val manager: BleManager) :
    ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        Log.d("leee", "(productId) returned: $oldValue ----$newValue")
        manager.deviceObserver?.productReceive(newValue)
    }
}
