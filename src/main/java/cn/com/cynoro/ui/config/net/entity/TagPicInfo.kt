/*
 * Immutable tag picture record whose three text fields can never be null.
 */
package cn.com.cynoro.ui.config.net.entity

data class TagPicInfo(val name: String, val photoUrl: String, val productTag: String)
