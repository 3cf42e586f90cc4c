/*
 * Empty class with no fields; only its type carries meaning.
 */
package cn.com.cynoro.ui.home.events

class FamilyInfoChanged {
}
