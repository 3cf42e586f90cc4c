package cn.com.cynoro.ui.scene.event

/**
 *刷新自动场景列表
 */
class RefreshSmartAutoListEvent
