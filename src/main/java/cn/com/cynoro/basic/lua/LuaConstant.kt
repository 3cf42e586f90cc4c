/*
 * Names the Lua script file and builds its path inside the app's files directory.
 */
package cn.com.cynoro.basic.lua

import cn.com.cynoro.tool.component.AppHolder
import java.io.File

class LuaConstant {
    companion object {
        const val LUA_FILE_NAME = "out.lua"
        /**
         * Evaluated once when the companion object is initialized; if there is no app context at
         * that moment, this is null and so is the full path.
         */
        val LUA_FILE_PATH = AppHolder.getAppContext()?.filesDir?.absolutePath
        val LUA_FILE_FULL_PATH = LUA_FILE_PATH?.let { it + File.separator + LUA_FILE_NAME }
    }
}
