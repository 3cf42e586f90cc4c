/*
 * Holds one optional RedPoint in readPointVo, which may be null.
 */
package cn.com.cynoro.iot.entity

class RedPointResp(
    val readPointVo: RedPoint?
)
