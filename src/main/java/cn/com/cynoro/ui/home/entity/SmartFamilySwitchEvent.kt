package cn.com.cynoro.ui.home.entity

//智能家庭切换事件
class SmartFamilySwitchEvent
