package cn.com.cynoro.ui.home.events

/**
 * Describe: 用户信息发生变化
 */
class UserInfoChangedEvent {
}
