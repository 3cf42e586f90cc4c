/*
 * Carries a nullable status string, and holders of the event can replace it.
 */
package cn.com.cynoro.ui.config.net.event

class FindZigBeeHasCloseEvent(var statusData:String?)
