package cn.com.cynoro.tool.component.base.eventbus

//简单实例类，有时候有一些事情需要通知但是不需要传入参数
class EmptyEvent
