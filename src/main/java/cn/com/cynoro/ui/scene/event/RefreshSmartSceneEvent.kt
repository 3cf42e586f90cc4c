package cn.com.cynoro.ui.scene.event

/**
 *刷新手动和自动场景列表
 */
class RefreshSmartSceneEvent
