/*
 * Pulls parts out of a JSON response held in an OkHttp ResponseBody. getString buffers the body
 * and decodes a copy of it. The four extractors parse that text with org.json and serialize a data
 * object or array back to a string, in some cases one nested under a second data key. Every
 * extractor returns an empty string when the key is absent, when the JSON has another shape or
 * when anything throws.
 */
package cn.com.cynoro.tool.utils

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

import okhttp3.ResponseBody

import org.json.JSONObject

class ResponseBodyUtil {
    companion object {

        /**
         *@function:获取接口中data的内容
         * @param responseBody ResponseBody类型body
         * @return String
         */
        fun getData(responseBody: ResponseBody): String {
            try {
                val json = getString(responseBody)
                val jsonObject = JSONObject(json)
                if(jsonObject.has("data")){
                    // getJSONObject throws when data holds an array or a primitive, so such bodies
                    // end in the catch and return an empty string.
                    return jsonObject.getJSONObject("data").toString()
                }else{
                    return ""
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return ""
        }

        fun getDataByResultKey(responseBody: ResponseBody): String{
            try {
                val json = getString(responseBody)
                val jsonObject = JSONObject(json)
                if(jsonObject.has("data")){
                    val dataJson = jsonObject.getJSONObject("data")
                    // If the outer data object has no inner data key, control leaves the if and
                    // reaches the final empty-string return.
                    if(dataJson.has("data")){
                        return dataJson.getJSONObject("data").toString()
                    }
                }else{
                    return ""
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return ""
        }


        /**
         *@function:获取ResponseBody中data可能存在的数组的类型数据
         * @param responseBody ResponseBody类型body
         * @return String
         */
        fun getArrayData(responseBody: ResponseBody): String {
            try {
                val json = getString(responseBody)
                val jsonObject = JSONObject(json)
                if(jsonObject.has("data")){
                    // Expects data to hold an array: {"data":[1,2]} gives [1,2], while an object
                    // under data throws and gives an empty string.
                    return jsonObject.getJSONArray("data").toString()
                }else{
                    return ""
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return ""
        }

        /**
         *@function:获取ResponseBody中data键下可能存在的数组的类型数据
         * @param responseBody ResponseBody类型body
         * @return String
         */
        fun getArrayByDataKey(responseBody: ResponseBody): String {
            try {
                val json = getString(responseBody)
                val jsonObject = JSONObject(json)
                if(jsonObject.has("data")){
                    // Needs the shape {"data":{"data":[...]}}; any other type at either level
                    // throws into the catch.
                    return jsonObject.getJSONObject("data").getJSONArray("data").toString()
                }else{
                    return ""
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return ""
        }

        /***
         * 获取 responsebody String的方法
         */
        fun getString(responseBody: ResponseBody): String? {
            return try {
                val source = responseBody.source()
                try {
                    // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's
                    // buffer; reaching the end of the stream first is not an error.
                    source.request(Long.MAX_VALUE) // Buffer the entire body.
                } catch (e: IOException) {
                    e.printStackTrace()
                    // An IO failure while buffering returns null, and the extractors then turn
                    // that into an empty string through their catch.
                    return null
                }
                val buffer = source.buffer
                // UTF-8 is the default and is kept when the content type names no charset.
                var charset = Charset.forName("UTF-8")
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    try {
                        charset = contentType.charset(Charset.forName("UTF-8"))
                    } catch (e: UnsupportedCharsetException) {
                        e.printStackTrace()
                    }
                }
                // Reading a clone leaves the bytes in the source's buffer, so this read does not
                // use up the body.
                val clone = buffer.clone()
                clone.readString(charset)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }
    }
}
