/*
 * A text, id and value triple, all optional and null by default.
 */
package cn.com.cynoro.ui.config.net.entity

data class DictInfo(var text: String? = null, var id: String? = null, var value: String? = null)
