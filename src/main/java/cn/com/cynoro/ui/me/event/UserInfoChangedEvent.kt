/*
 * Empty marker event; on it MineFragment reloads and redraws the name, subtitle and avatar.
 */
package cn.com.cynoro.ui.me.event

class UserInfoChangedEvent {
    constructor()
}
