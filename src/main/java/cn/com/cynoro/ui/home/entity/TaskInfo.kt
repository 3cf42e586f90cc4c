/*
 * Serializable task with non-null fields; serializing needs the untyped action to be serializable.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

data class TaskInfo(
    var action: Any,
    var taskDesc: String,
    var taskType: String
) : Serializable
