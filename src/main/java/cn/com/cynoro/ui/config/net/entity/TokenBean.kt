/*
 * Mutable holder pairing a nullable save time with a token of any type.
 */
package cn.com.cynoro.ui.config.net.entity

data class TokenBean(var saveTime: Long?, var token: Any?)
