/*
 * Marker event with no fields; only its type carries meaning.
 */
package cn.com.cynoro.iot.event

class RefreshRedPonitEvent
