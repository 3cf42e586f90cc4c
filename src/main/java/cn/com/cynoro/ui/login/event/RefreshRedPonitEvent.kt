/*
 * An empty class with no fields or methods, so only its type can carry meaning.
 */
package cn.com.cynoro.ui.login.event

class RefreshRedPonitEvent {
}
