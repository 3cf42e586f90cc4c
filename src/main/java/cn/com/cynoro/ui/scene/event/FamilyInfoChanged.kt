package cn.com.cynoro.ui.scene.event

/**
 * 家庭信息变更通知
 */
class FamilyInfoChanged
