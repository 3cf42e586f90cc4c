/*
 * Carries one mutable availability flag; as a plain class, instances compare by identity.
 */
package cn.com.cynoro.ui.home.entity

class NetworkChangedEvent(var available: Boolean)
