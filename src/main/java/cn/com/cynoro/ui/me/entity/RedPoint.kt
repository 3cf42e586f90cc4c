/*
 * Carries the message red-dot flag; MineFragment shows the dot only when it is true.
 */
package cn.com.cynoro.ui.me.entity

class RedPoint {
    //消息小红点
    var message: Boolean?

    constructor(message: Boolean?) {
        this.message = message
    }
}
