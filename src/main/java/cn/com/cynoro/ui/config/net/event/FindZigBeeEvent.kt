/*
 * Carries nullable ZigBee data as a string, and the field can be reassigned after construction.
 */
package cn.com.cynoro.ui.config.net.event

class FindZigBeeEvent(var zigBeeData:String?)
