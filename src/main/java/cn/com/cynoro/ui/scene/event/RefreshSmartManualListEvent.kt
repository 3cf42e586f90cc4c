package cn.com.cynoro.ui.scene.event

/**
 *刷新手动场景列表
 */
class RefreshSmartManualListEvent
