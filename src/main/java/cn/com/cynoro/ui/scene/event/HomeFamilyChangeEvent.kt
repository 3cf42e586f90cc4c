package cn.com.cynoro.ui.scene.event

/**
 * 当前家庭变更通知
 */
class HomeFamilyChangeEvent
