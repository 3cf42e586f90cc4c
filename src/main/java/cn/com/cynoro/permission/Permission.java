/*
 * Holds one permission name, or several names joined together, with whether it is granted.
 */
package cn.com.cynoro.permission;

/**
 * 权限结果；多个权限合并时 name 为 ", " 连接的权限名
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
