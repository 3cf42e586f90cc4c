/*
 * Holds a city, an address and coordinates stored as nullable strings, Serializable as a whole.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

data class MapSelectResult(
    var city: String?,
    var address: String?,
    var latitude: String?,
    var longitude: String?
) : Serializable
