/*
 * Plain holder for a scene colour's Value, Hue and Saturation integers.
 */
package cn.com.cynoro.ui.rn.entity

class SceneClolor(var Value: Int, var Hue: Int, var Saturation: Int) {
}
