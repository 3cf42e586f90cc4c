/*
 * Holds the fixed string roleId for each family member role.
 */
package cn.com.cynoro.ui.scene.constants

/**
 * 家庭成员角色：家庭所有者、管理员、普通成员
 */
enum class FamilyRoleType(val roleId: String) {
    Owner("1"),
    Admin("2"),
    Ordinary("3")
}
