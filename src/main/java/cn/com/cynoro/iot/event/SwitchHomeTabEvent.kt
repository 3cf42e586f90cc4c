/*
 * Holds a nullable page index, which defaults to 0 when omitted.
 */
package cn.com.cynoro.iot.event

class SwitchHomeTabEvent {
    var pageIndex:Int?=0
    constructor(pageIndex: Int?=0){
        this.pageIndex=pageIndex
    }
}
