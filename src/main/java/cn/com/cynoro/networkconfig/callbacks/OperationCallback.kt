/*
 * Declares an interface with no members, so it adds no methods.
 */
package cn.com.cynoro.networkconfig.callbacks

interface OperationCallback {

}
