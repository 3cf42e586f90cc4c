/*
 * Data holder for a control-panel file's name, signature, product, URL, version and type.
 */
package cn.com.cynoro.ui.rn.entity

data class RNControlPanelResp(var fileName: String?, var fileSign: String?, var productId: String?, var url:
String?, var version: Int?, var type: Int?){
}
