/*
 * Serializable holder pairing an untyped action with its description and type text.
 */
package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

/**
 * Java serialization succeeds only if the runtime action object is itself serializable.
 */
data class TaskInfo(var action: Any, var taskDesc: String, var taskType: String): Serializable
