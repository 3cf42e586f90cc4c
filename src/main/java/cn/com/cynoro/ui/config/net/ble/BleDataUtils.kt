/*
 * Builds and parses the byte messages exchanged with a BLE light, working in hex strings. An
 * outgoing message is laid out as company id, a one-byte message id, a two-byte opcode, one
 * segment byte, the attribute data and an optional XOR check byte. getMsgPackages turns each set
 * attribute into one such message through getMsgPackage, and parseAttrResult reads the same layout
 * back from a device report. Message ids come from a counter stored through TPUtils, so each built
 * message advances shared state.
 */
package cn.com.cynoro.ui.config.net.ble

import android.content.Context
import android.util.Log

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.networkconfig.utils.ByteUtils
import cn.com.cynoro.tool.utils.EncryptionUtils
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.ble.bean.BleMsgPackage
import cn.com.cynoro.ui.config.net.ble.bean.DeviceAttrStatusInfo
import cn.com.cynoro.ui.config.net.ble.bean.DeviceReportResult
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType

import java.math.BigInteger

import okhttp3.internal.toHexString

class BleDataUtils {

    companion object {
        /**
         * Written in ASCII hex at the head of every message, and compared with the first two bytes
         * of each report.
         */
        val companyId = "JX"

        /**
         * Keeps the id in 1..255 across app runs. A stored 255 becomes 256 and wraps to 1, and the
         * unset default 0 yields 1, so 0 is never sent.
         */
        private fun getNextMsgTid(context: Context): Byte {
            var currentTid = TPUtils.get(context, "msg_tid", 0)
            currentTid++
            if (currentTid > 255 || currentTid < 1) {
                currentTid = 1
            }
            TPUtils.put(context, "msg_tid", currentTid)
            return currentTid.toByte()
        }


        /**
         * Makes one hex message for each non-null attribute, in the order power, brightness,
         * scene, color. Each message takes its own message id, so four set attributes use four
         * consecutive ids.
         */
        fun getMsgPackages(context: Context, attrs: DeviceAttrStatusInfo, addXor: Boolean): List<String> {
            val resultList = ArrayList<String>()
            attrs.powerstate?.let {
                // BigInteger gives the minimal two's-complement bytes, so 255 becomes 00 FF with a
                // sign byte. getMsgPackage then pads the value to the attribute's byte count.
                val bytes = BigInteger.valueOf(it.toLong()).toByteArray()
                val power = getMsgPackage(
                    context, BleLightModelAttr.Power,
                    BleOperationType.Write, bytes, addXor
                )
                resultList.add(power.hexStr)
            }
            attrs.bright?.let {
                val bytes = BigInteger.valueOf(it.toLong()).toByteArray()
                val power = getMsgPackage(
                    context, BleLightModelAttr.Brightness,
                    BleOperationType.Write, bytes, addXor
                )
                resultList.add(power.hexStr)
            }
            attrs.scene?.let {
                val bytes = BigInteger.valueOf(it.toLong()).toByteArray()
                val power = getMsgPackage(
                    context, BleLightModelAttr.SceneMode,
                    BleOperationType.Write, bytes, addXor
                )
                resultList.add(power.hexStr)
            }
            attrs.sceneClolor?.let {
                val data = it.replace("#","")
                // Expands three-digit shorthand by doubling each digit, so "#F0A" becomes
                // "FF00AA". Any other length is passed on unchanged.
                val colorStr = when(data.length){
                    3->{
                        "${data.substring(0,1)}${data.substring(0,1)}" +
                                "${data.substring(1,2)}${data.substring(1,2)}" +
                                "${data.substring(2,3)}${data.substring(2,3)}"
                    }
                    else->{
                        data
                    }
                }
                val power = getMsgPackage(
                    context, BleLightModelAttr.RgbColor,
                    BleOperationType.Write, HexUtils.hex2Bytes(colorStr), addXor
                )
                resultList.add(power.hexStr)
            }
            return resultList
        }

        fun getMsgPackage(
            context: Context, attr: BleLightModelAttr,
            operationType: BleOperationType, value: ByteArray?, addXor: Boolean
        ): BleMsgPackage {
            val result = StringBuffer()
            val companyIdHex = HexUtils.strToAsciiHex(companyId)
            // The id is taken before the data length is checked, so a length mismatch still uses
            // up an id and is only logged, never rejected.
            val tid = getNextMsgTid(context)
            val msgIdHex = HexUtils.reverseHex(HexUtils.byte2hex(byteArrayOf(tid)))
            // The opcode is padded to four hex digits (two bytes) and then byte-reversed, so its
            // low byte goes first. parseAttrResult reverses bytes 3 and 4 back.
            val opCodeHex = HexUtils.reverseHex(HexUtils.patchHexString(attr.getOpCode(operationType).toHexString(), 4))
            val segHex = HexUtils.reverseHex("00")
            val dataHex = value?.let {
                HexUtils.patchHexString(HexUtils.byte2hex(it), attr.byteCount * 2).also {str->
                    if (str.length != attr.byteCount*2)ULog.e("数据字节长度不匹配！：$str")
                }
            }?:""
            var convertedDataHex = dataHex
            /**
             * 颜色和定时动作不需要倒叙
             */
            if (attr != BleLightModelAttr.RgbColor &&
                attr != BleLightModelAttr.CreateTimerAction&&
                attr != BleLightModelAttr.UpdateTimerAction&&
                attr != BleLightModelAttr.DeleteTimerAction) {
                // Numeric data also goes low byte first: a two-byte value 01 2C is sent as 2C 01.
                convertedDataHex = HexUtils.reverseHex(convertedDataHex)
            }
            result.append(companyIdHex)
            result.append(msgIdHex)
            result.append(opCodeHex)
            result.append(segHex)
            result.append(convertedDataHex)

            var xorHex = ""
            // The check byte is EncryptionUtils.xor over every byte appended so far, company id
            // included, and it ends the message.
            if (addXor) {
                val strDataHex = result.toString()
                val bytes = HexUtils.hex2Bytes(strDataHex)
                val xorResult = EncryptionUtils.xor(bytes)
                xorHex = HexUtils.byte2hex(byteArrayOf(xorResult))
            }
            ULog.d("消息 companyIdHex: $companyIdHex, msgIdHex: $msgIdHex, " +
                    "opCodeHex: $opCodeHex, segHex: $segHex,dataHex: $convertedDataHex, xorHex: $xorHex")
            result.append(xorHex)
            ULog.d("最终消息： ${result.toString()}")
            return BleMsgPackage(result.toString(), tid)
        }


        /**
         * 解析设备上报属性
         * @param data 收到的数据
         * @return 解析后的结果
         */
        fun parseAttrResult(data: ByteArray, checkXor: Boolean): DeviceReportResult? {
            // Returns null for any report it cannot use: too short, wrong company id, unknown
            // opcode, wrong data length, failed check byte, or an exception while slicing.
            if (data.isEmpty() || data.size < 2) {
                ULog.e("上报字节太短，忽略")
                return null
            }

            try {

                ULog.d("设备上报数据： ${HexUtils.byte2hex(data)}")

                val companyIdBytes = ByteUtils.subBytes(data, 0, 2)
                ULog.d("收到的companyId: ${HexUtils.byte2hex(companyIdBytes)},实际companyId: ${HexUtils.strToAsciiHex(companyId)}")

                if (HexUtils.byte2hex(companyIdBytes) != HexUtils.strToAsciiHex(companyId)) {
                    ULog.e("company id 不匹配!")
                    return null
                }

                ByteUtils.subBytes(data, 2, 1)
                // Bytes 3 and 4 hold the opcode low byte first. Reversing them gives the order
                // used for the lookup.
                val opCodeBytes = ByteUtils.changeBytesOrder(ByteUtils.subBytes(data, 3, 2))
                ULog.d("opCode: 0x${HexUtils.byte2hex(opCodeBytes)}")

                Log.d("leee", "parseAttrResult() returned: 0x${HexUtils.byte2hex(data)}")

                val attr = BleLightModelAttr.fromNotifyOpCode(opCodeBytes)
                if (attr == null) {
                    ULog.e("找不到匹配的属性！")
                    return null
                }

                // Data starts at byte 6, after the company id (bytes 0–1), the message id (byte
                // 2), the opcode (bytes 3–4) and the segment byte (byte 5).
                var dataBytes = ByteUtils.subBytes(data, 6, attr.byteCount)

                // Only color is kept in received order. Every other attribute, timer actions
                // included, is reversed back to high byte first.
                if (attr != BleLightModelAttr.RgbColor){
                    dataBytes = ByteUtils.changeBytesOrder(dataBytes)
                }

                // Position of the check byte. For a one-byte attribute the data is byte 6 and the
                // check byte is byte 7, making an 8-byte report.
                val index = 6 + attr.byteCount
                if (dataBytes.size != attr.byteCount) {
                    ULog.e("数据字节不匹配！dataBytes: ${dataBytes.size}, byteCount： ${attr.byteCount}")
                    return null
                }

                if (checkXor) {

                    // Recomputes the XOR over bytes 0 up to the check byte and compares it with
                    // the received check byte.
                    val xor = EncryptionUtils.xor(ByteUtils.subBytes(data, 0, index))
                    val checkByte = ByteUtils.subBytes(data, index, 1)[0]

                    if (xor != checkByte) {
                        ULog.e("校验不通过：$xor, $checkByte")
                        return null
                    }
                }

                return DeviceReportResult(attr, dataBytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
