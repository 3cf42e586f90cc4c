/*
 * Sets a field declared directly on clazz, not an inherited one, on target, after making the field
 * accessible.
 */
package cn.com.cynoro.tool.utils

object ReflectUtils {
    /** 修改 clazz 中声明的私有字段 */
    @JvmStatic
    fun modify(target: Any, fieldName: String, value: Any?, clazz: Class<*>) {
        val field = clazz.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(target, value)
    }
}
