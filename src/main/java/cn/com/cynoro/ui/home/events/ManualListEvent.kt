package cn.com.cynoro.ui.home.events

/**
 * 智能页拿到的手动场景列表（json），首页显示其中需要在首页展示的
 */
class ManualListEvent(var data: String?)
