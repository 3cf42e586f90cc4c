/*
 * Declares an empty class with no fields or members, so its instances carry no data.
 */
package cn.com.cynoro.ui.scene.event

class SmartFamilySwitchEvent
