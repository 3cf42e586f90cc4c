/*
 * Event value pairing a module id with an integer update result.
 */
package cn.com.cynoro.ui.rn.event

data class RnModuleUpdateResultEvent(var moduleId: String, var result:Int)
