package cn.com.cynoro.ui.scene.event

/**
 * 切换场景界面的tab Index
 * @param tabType 当前场景界面的tab, 默认为 2
 */
class SwitchSceneIndexEvent(
  var tabType: Int = 2
)
