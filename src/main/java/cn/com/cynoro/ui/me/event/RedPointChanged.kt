/*
 * Empty marker event; MineFragment's sticky subscriber re-reads the red-dot state when it arrives.
 */
package cn.com.cynoro.ui.me.event

class RedPointChanged {
    constructor()
}
