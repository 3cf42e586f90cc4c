package cn.com.cynoro.ui.scene.event

/**
 * 首页获取到推荐场景后通知智能页刷新
 * @param data RecommendSceneInfo 的 json
 */
class RefreshFromHomeSmartSceneEvent(var data: String?)
